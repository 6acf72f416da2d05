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

	private final ActionRunner runner = new ActionRunner(new Handler(Looper.getMainLooper()), null);

	@After
	public void disconnect() {
		CDadosCarregados.navigationClient.disconnect();
		CDadosCarregados.navigationClient = null;
	}

	@Test
	public void serverRequestGetsTheAppsReply() throws Exception {
		CDadosCarregados.navigationClient = NavAppClientFactory.create(RuntimeEnvironment.getApplication(), new ClientListener(runner));
		Reply reply = new Reply();
		IntHolder status = new IntHolder(-1);

		new ServerRequestAction(runner, "route/42", reply, status).execute();

		assertTrue(reply.await(5000));
		assertEquals(0, status.value);
		assertTrue(reply.data, reply.data.startsWith("sendRequest [\"route\\/42\",") || reply.data.startsWith("sendRequest [\"route/42\","));
	}

	@Test
	public void connectGetsANotificationAndEachRequestItsOwnReply() throws Exception {
		CDadosCarregados.navigationClient = NavAppClientFactory.create(RuntimeEnvironment.getApplication(), new ClientListener(runner));
		Reply connected = new Reply();
		Reply started = new Reply();
		IntHolder connectStatus = new IntHolder(-1);
		IntHolder startStatus = new IntHolder(-1);

		new ConnectAction(runner, connected, connectStatus).execute();
		new StartServiceAction(runner, "tracking", started, startStatus).execute();

		assertTrue(connected.await(5000));
		assertTrue(started.await(5000));
		assertTrue(connected.data.startsWith("setListener"));
		assertTrue(started.data.contains("tracking"));
		assertEquals(0, connectStatus.value);
		assertEquals(0, startStatus.value);
	}
}
