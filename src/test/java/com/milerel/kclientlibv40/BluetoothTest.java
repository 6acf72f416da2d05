/*
 * Robolectric tests of the Bluetooth actions on a DevicePage, with a shadow adapter switched on
 * and one shadow device. The page receives Bluetooth events only through broadcasts that the tests
 * send: found and finished events for discovery (180), bond-state changes for pairing (182).
 * Action 183 reads the bond state the shadow reports.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Devices a discovery finds (action 180) and pairings (182, 183) reach the page's fields. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest
{
	static final String ADDRESS = "00:11:22:33:44:55";

	DevicePage page;
	BluetoothAdapter adapter;
	BluetoothDevice printer;

	@Before
	public void open() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, ScannerTest.TYPE, DevicePage.control(4, 2, "Kind", 280, 440, 70),
				"UPDATE MFPAG SET PAGEVN = 'S_(5)'");
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		printer = adapter.getRemoteDevice(ADDRESS);
		shadowOf(printer).setName("Printer");
		shadowOf(printer).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
	}

	@After
	public void close()
	{
		page.close();
		// These static fields outlive the page, so they are cleared here to keep one test's
		// discovery or pairing from reaching the next.
		CDadosCarregados.bluetoothDiscovery = CDadosCarregados.bluetoothPairing = null;
	}

	/** The system's broadcast to the page. */
	void broadcast(Intent intent) throws Exception
	{
		page.form.sendBroadcast(intent);
		page.await(() -> true);
	}

	@Test
	public void aDiscoveredDeviceReachesTheFieldsAndTheEndEmptiesThem() throws Exception
	{
		// An empty result only means that discovery began; the devices reach the fields later, as
		// ACTION_FOUND broadcasts arrive.
		assertEquals("", page.finish(page.start(180, "CTRL(2)", "CTRL(3)", "CTRL(4)")));
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		page.await(() -> page.value(2).equals("Printer"));
		assertEquals("0", page.value(3));
		assertEquals("1", page.value(4));

		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		page.await(() -> page.value(2).equals(""));
		assertEquals("", page.value(4));
	}

	@Test
	public void theLateEndOfARestartedDiscoveryDoesNotEndTheNewOne() throws Exception
	{
		assertEquals("", page.finish(page.start(180, "CTRL(2)", "CTRL(3)", "CTRL(4)")));
		// Starting again while a discovery runs cancels the first one. Its finished broadcast
		// arrives late and must not clear the fields, so the device found afterwards still shows.
		assertEquals("", page.finish(page.start(180, "CTRL(2)", "CTRL(3)", "CTRL(4)")));
		// the first discovery, cancelled by the second, reports its end only now
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		page.await(() -> page.value(2).equals("Printer"));
		assertEquals("1", page.value(4));
	}

	/** Pairs (action 182) while the system reports the bond state, until the action ends; its error. */
	String pairAnswering(int bondState) throws Exception
	{
		ActionParams p = page.start(182, "'" + ADDRESS + "'");
		Intent changed = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer);
		// Both states are sent again on every poll until the action's thread ends, so the pairing
		// sees them however late it starts listening. BONDING comes first, because it is only a
		// step on the way and must not end the action.
		page.await(() -> {
			page.form.sendBroadcast(new Intent(changed).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING));
			page.form.sendBroadcast(new Intent(changed).putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState));
			return !page.running.isAlive();
		});
		return page.finish(p);
	}

	@Test
	public void aPairingEndsWithTheBondStateTheSystemReports() throws Exception
	{
		// The shadow's createBond succeeds, so the outcome depends only on the bond state
		// broadcast afterwards.
		shadowOf(printer).setCreatedBond(true);
		// bonding is a step on the way; none is a refusal
		assertEquals("Error pairing bluetooth device!\r\nPairing failed!", pairAnswering(BluetoothDevice.BOND_NONE));
		assertEquals("", pairAnswering(BluetoothDevice.BOND_BONDED));
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		assertEquals("", page.finish(page.start(183, "'" + ADDRESS + "'", "CTRL(3)")));
		assertEquals("1", page.value(3));
	}
}
