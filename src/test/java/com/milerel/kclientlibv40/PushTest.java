/*
 * Drives push registration (action 154) and push messages (action 155) on a page that DevicePage
 * opens with the PUSH_ON terminal row. Robolectric does not run services the app starts, so
 * register runs each started RegistrationIntentService itself while polling. The @Before and
 * @After methods set and reset shared static state: Play services availability, the token fed to
 * the registration service, and the last notification kept in CDadosCarregados.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration (action 154) and push messages (155) through the GCM services of the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * A terminal row that switches push on; every page in these tests includes it.
	 */
	static final String PUSH_ON = "INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('PUSH_NOTIFICATION_ENABLED', '1')";

	DevicePage page;

	@Before
	public void playServices()
	{
		GoogleApiAvailability.setAvailable(true);
	}

	@After
	public void close()
	{
		// The rest of this method clears static state so that a token or message from one test
		// cannot reach the next.
		page.close();
		GoogleApiAvailability.setAvailable(false);
		RegistrationIntentService.feedToken(null);
		CDadosCarregados.notificationMessage = null;
		CDadosCarregados.notificationExtras = null;
	}

	/** The system runs the registration service the page started, with GCM issuing token (null: none). */
	String register(String token) throws Exception
	{
		RegistrationIntentService.feedToken(token);
		ActionParams p = page.start(154, "CTRL(2)");
		// Each poll takes the next started service and runs it if it is the registration service.
		// The wait ends when the action's thread has finished.
		page.await(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started != null && RegistrationIntentService.class.getName().equals(started.getComponent().getClassName()))
				Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
			return !page.running.isAlive();
		});
		return page.finish(p);
	}

	@Test
	public void theTokenGcmIssuesReachesTheField() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, PUSH_ON);
		// An empty result from finish means the action reported no error.
		assertEquals("", register("tok-42"));
		assertEquals("tok-42", page.value(2));
	}

	/** The page's push event (S_(13)) reads the message that brought it (155): message into 2, its extra "table" (type 100, text) into 3. */
	@Test
	public void aPushMessageReachesThePageAndItsField() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, ScannerTest.TYPE, PUSH_ON, "UPDATE MFPAG SET PAGEVN = 'S_(13)'",
				DevicePage.act(-2, "S_(13)", 155, "CTRL(2)",
						"'table'" + CDadosCarregados.fieldSeparator + "100" + CDadosCarregados.fieldSeparator + "CTRL(3)", "", "", "0"));
		// The listener service receives this intent and raises the page's S_(13) event. Action 155
		// then copies the message into field 2 and the "table" extra into field 3.
		Intent push = new Intent(MyGcmListenerService.ACTION_RECEIVE).putExtra("from", "1234")
				.putExtra("message", "Order 17 is ready").putExtra("table", "5");
		Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
		page.await(() -> page.value(3).equals("5"));
		assertEquals("Order 17 is ready", page.value(2));
	}
}
