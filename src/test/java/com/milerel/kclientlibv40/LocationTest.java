/*
 * Actions 15 and 18 on a device page are checked to report a location fix together with the
 * provider it came from. open builds seven fields and a draw control whose click starts updates
 * and then waits for a fix, and it sets which providers the shadow LocationManager reports as
 * enabled. feedUntilRead repeats a simulated fix until field 8 is written. close ends the page and
 * clears the static trackers, so the next test starts without them.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** Location updates (action 15) and the wait for a fix (action 18) fill the page's fields. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest
{
	DevicePage page;
	ShadowLocationManager locations;

	@After
	public void close()
	{
		page.close();
		CDadosCarregados.gpsTracker = CDadosCarregados.networkTracker = null;
	}

	/** A page whose draw control's click starts updates in mode and waits 10 s for a fix into fields 2 to 8. */
	void open(String mode, boolean gps, boolean network) throws Exception
	{
		// Slots 0 to 6 hold the fields, 7 the draw control, and 8 and 9 the two actions.
		String[] rows = new String[10];
		for (int i = 2; i <= 8; i++)
			rows[i - 2] = DevicePage.control(i == 7 ? 17 : i, 2, "F" + i, 60 * i, 200, 50);
		rows[7] = DevicePage.control(7, 7, "Draw", 600, 100, 100, "X1");
		rows[8] = DevicePage.act(7, "X1", 15, mode);
		rows[9] = DevicePage.act(7, "X1", 18, "10000", "CTRL(2)", "CTRL(3)", "CTRL(4)", "CTRL(5)", "CTRL(6)", "CTRL(17)", "CTRL(8)");
		page = DevicePage.open(rows);
		locations = shadowOf((LocationManager) page.form.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	/** Feeds the fix from provider until the waiting action has written the source field. */
	void feedUntilRead(String provider, double longitude, double latitude) throws Exception
	{
		Location fix = new Location(provider);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setAccuracy(4f);
		fix.setTime(System.currentTimeMillis());
		page.await(() -> {
			// A fix is simulated only after action 15 has set a tracker, and each poll repeats it
			// until field 8 has a value.
			if (CDadosCarregados.gpsTracker != null || CDadosCarregados.networkTracker != null)
				locations.simulateLocation(provider, fix);
			return page.value(8).length() > 0;
		});
	}

	@Test
	public void withBothProvidersTheSourceTellsAGpsFixFromANetworkOne() throws Exception
	{
		open("3", true, true);
		page.form.controlList.findItemById(7).view.performClick();
		feedUntilRead(LocationManager.NETWORK_PROVIDER, 1, 2);
		// Field 8 holds the source, 2 here and 1 for the GPS fix below. Field 2 shows longitude
		// times 100000 with nine decimals: 1 gives 100000.000000000 and 3 gives 300000.000000000.
		assertEquals("2", page.value(8));
		assertEquals("100000.000000000", page.value(2).trim());

		// Emptying field 8 makes the second wait end on a fresh write, not on the old "2".
		page.form.setFieldValue("CTRL(8)", "", true, true, null);
		page.form.controlList.findItemById(7).view.performClick();
		feedUntilRead(LocationManager.GPS_PROVIDER, 3, 4);
		assertEquals("1", page.value(8));
		assertEquals("300000.000000000", page.value(2).trim());
	}
}
