/*
 * Checks the navigation client two ways under Robolectric: through page action 191, whose reply
 * lands in a project variable, and directly by running connect and start-service actions on a
 * client built by the factory. Both tests share the static CDadosCarregados.navigationClient,
 * which the after-each method disconnects and clears.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.obsatro.navclient.NavAppClientFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request of the project's navigation actions reaches the navigation app and its reply comes back. */
@RunWith(RobolectricTestRunner.class)
public class NavAppClientTest {

	/**
	 * Runs after each test so that a client left in the shared static field does not carry into
	 * the next test.
	 */
	@After
	public void disconnect() {
		CDadosCarregados.navigationClient.disconnect();
		CDadosCarregados.navigationClient = null;
	}

	@Test
	public void serverRequestActionStoresTheAppsReply() throws Exception {
		DevicePage page = DevicePage.open();
		try {
			// Action 191 takes the quoted request 'route/42' and VAR(1) as the place for the
			// reply; finish returns the error text, which is empty on success.
			ActionParams p = page.start(191, "'route/42'", "VAR(1)");
			assertEquals("", page.finish(p));
			// The stored reply starts with the request name and its arguments as a JSON array,
			// with the slash escaped as \/.
			assertTrue(CDadosCarregados.varValues[1], CDadosCarregados.varValues[1].startsWith("sendRequest [\"route\\/42\","));
		} finally {
			page.close();
		}
	}

	@Test
	public void connectGetsANotificationAndEachRequestItsOwnReply() throws Exception {
		// The runner posts to the main looper and has no form.
		ActionRunner runner = new ActionRunner(new Handler(Looper.getMainLooper()), null);
		CDadosCarregados.navigationClient = NavAppClientFactory.create(RuntimeEnvironment.getApplication(), new ClientListener(runner));
		Reply connected = new Reply();
		Reply started = new Reply();
		// Each status starts at -1, so a 0 at the end shows that the action wrote it.
		IntHolder connectStatus = new IntHolder(-1);
		IntHolder startStatus = new IntHolder(-1);

		new ConnectAction(runner, connected, connectStatus).execute();
		new StartServiceAction(runner, "tracking", started, startStatus).execute();

		// Each await(5000) must return true, meaning that reply arrived.
		assertTrue(connected.await(5000));
		assertTrue(started.await(5000));
		assertTrue(connected.data.startsWith("setListener"));
		assertTrue(started.data.contains("tracking"));
		assertEquals(0, connectStatus.value);
		assertEquals(0, startStatus.value);
	}
}
