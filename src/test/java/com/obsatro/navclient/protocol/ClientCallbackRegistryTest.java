/*
 * Tests two client-side pieces under Robolectric: a registry that gives listeners ids according to
 * an ApiType request kind and dispatches replies by id, and an invocation handler that turns calls
 * on a NavAppCommands proxy into messages for a MessageSender, counted here to check what gets
 * sent.
 */
package com.obsatro.navclient.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obsatro.navclient.NavAppCommands;
import com.obsatro.navclient.RequestPayload;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientCallbackRegistryTest {

	/**
	 * Builds an ApiType instance by hand, so register can be given any request kind without an
	 * annotated method.
	 */
	private static ApiType type(final ApiRequestType t) {
		return new ApiType() {
			public ApiRequestType type() { return t; }
			public Class<? extends Annotation> annotationType() { return ApiType.class; }
		};
	}

	/**
	 * Counts replies so the test can check that a oneshot listener hears exactly one.
	 */
	private static class Payload implements RequestPayload {
		int replies;
		public void onReply(int status, String data) { replies++; }
	}

	@Test
	public void registerReusesAnEntryUnregisterRemovesItAndAOneshotIsUsedUpByItsReply() {
		ClientCallbackRegistry registry = new ClientCallbackRegistry();
		Payload listener = new Payload();

		int id = registry.register(type(ApiRequestType.REGISTER), listener);
		assertEquals(id, registry.register(type(ApiRequestType.REGISTER), listener));
		// Unregistering returns the listener's id and removes it, so the second unregister throws.
		assertEquals(id, registry.register(type(ApiRequestType.UNREGISTER), listener));
		try {
			registry.register(type(ApiRequestType.UNREGISTER), listener);
			fail("a listener that is not registered can't be unregistered");
		} catch (IllegalArgumentException expected) {
		}

		// Each oneshot gets a fresh id even for the same listener; its first dispatch uses it up,
		// so replies stays 1.
		int first = registry.register(type(ApiRequestType.ONESHOT), listener);
		int second = registry.register(type(ApiRequestType.ONESHOT), listener);
		assertNotEquals(first, second);
		assertTrue(registry.dispatch(first, 0, "a"));
		assertFalse(registry.dispatch(first, 0, "again"));
		assertEquals(1, listener.replies);
	}

	@Test
	public void aCallWithoutAListenerIsRefusedAndNothingIsSentAfterClose() {
		final int[] sent = new int[1];
		ClientInvocationHandler handler = new ClientInvocationHandler(new MessageSender() {
			public void send(com.obsatro.navui.api.ApiMessage message) { sent[0]++; }
			public void close() { }
		});
		NavAppCommands commands = (NavAppCommands) Proxy.newProxyInstance(NavAppCommands.class.getClassLoader(),
				new Class[] { NavAppCommands.class }, handler);
		try {
			commands.navigateTo(null, "Home", null);
			fail("a call needs a listener");
		} catch (IllegalArgumentException expected) {
		}
		// After close the same call neither throws nor reaches the sender, so sent stays 0.
		handler.close();
		commands.navigateTo(null, "Home", null);
		assertEquals(0, sent[0]);
	}
}
