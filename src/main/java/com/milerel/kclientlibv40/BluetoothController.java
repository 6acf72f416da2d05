package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bluetooth device discovery and pairing. A discovery (CDadosCarregados.bluetoothDiscovery)
 * reports each device found into three fields, its name, whether it is paired (1 or 0) and its
 * type (1 classic, 2 low energy, 3 both), and runs the Bluetooth event "S_(5)" of the open page;
 * when the discovery ends the fields are emptied and the event runs once more. Pairing
 * (CDadosCarregados.bluetoothPairing) waits for the outcome that BluetoothReceiver puts into
 * bondResult. Methods return 0 on success, -1 with lastError on error.
 */
public class BluetoothController
{
	/** How long pair waits for the user to accept the pairing. */
	static final long PAIR_TIMEOUT_MS = 60000;

	public String lastError = "";

	/** 0 while a pairing is pending, 1 paired, -1 failed; set by BluetoothReceiver. */
	final AtomicInteger bondResult = new AtomicInteger(0);

	private String nameField = "";
	private String stateField = "";
	private String typeField = "";
	private boolean discovering = false;
	/** Finished broadcasts still to come from discoveries cancelled here; BluetoothReceiver drops them. */
	private static final AtomicInteger staleFinished = new AtomicInteger(0);

	/**
	 * Starts a discovery that reports into the given fields.
	 */
	public int startDiscovery(String nameField, String stateField, String typeField)
	{
		this.nameField = nameField;
		this.stateField = stateField;
		this.typeField = typeField;
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null)
			{
				lastError = "Bluetooth not available!";
				return -1;
			}
			if (!adapter.isEnabled())
			{
				lastError = "Bluetooth is disabled!";
				return -1;
			}
			if (adapter.isDiscovering() && adapter.cancelDiscovery())
				staleFinished.incrementAndGet();
			if (!adapter.startDiscovery())
			{
				lastError = "Discovery could not be started!";
				return -1;
			}
			discovering = true;
			return 0;
		}
		catch (Exception ex)
		{
			lastError = Utils.exceptionMessage(ex);
			return -1;
		}
	}

	public int stopDiscovery()
	{
		discovering = false;
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.isDiscovering() && adapter.cancelDiscovery())
				staleFinished.incrementAndGet();
			return 0;
		}
		catch (Exception ex)
		{
			lastError = Utils.exceptionMessage(ex);
			return -1;
		}
	}

	/** A device was found (from BluetoothReceiver). */
	void sendDeviceFound(BluetoothDevice device)
	{
		if (!discovering)
			return;
		String name;
		String state;
		String type;
		try
		{
			name = device.getName() == null ? device.getAddress() : device.getName();
			state = device.getBondState() == BluetoothDevice.BOND_BONDED ? "1" : "0";
			type = Utils.formatNumber(device.getType());
		}
		catch (SecurityException ex)
		{
			name = device.getAddress();
			state = "0";
			type = "0";
		}
		report(name, state, type);
	}

	/** Takes one finished broadcast of a cancelled discovery: true if there was one to come. */
	static boolean takeStaleFinished()
	{
		for (int n = staleFinished.get(); n > 0; n = staleFinished.get())
			if (staleFinished.compareAndSet(n, n - 1))
				return true;
		return false;
	}

	/** The discovery ended (from BluetoothReceiver). */
	void sendDiscoveryFinished()
	{
		if (!discovering)
			return;
		discovering = false;
		report("", "", "");
	}

	private void report(final String name, final String state, final String type)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				CMyFormDlg dlg = CMyFormDlg.findFormByFlag("S_(5)");
				if (dlg == null)
					return;
				dlg.setFieldValue(nameField, name, true, true, null);
				dlg.setFieldValue(stateField, state, true, false, null);
				dlg.setFieldValue(typeField, type, true, false, null);
				new ActionRunner(new Handler(Looper.getMainLooper()), dlg).runEvent(dlg.pageId, -2, "S_(5)");
			}
		});
	}

	/**
	 * Pairs with the device of the given address and waits for the outcome (the user may have to
	 * accept the pairing).
	 */
	public int pair(String address)
	{
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null)
			{
				lastError = "Bluetooth not available!";
				return -1;
			}
			BluetoothDevice device = adapter.getRemoteDevice(address);
			if (device.getBondState() == BluetoothDevice.BOND_BONDED)
				return 0;
			bondResult.set(0);
			if (!device.createBond())
			{
				lastError = "Pairing could not be started!";
				return -1;
			}
			long end = System.currentTimeMillis() + PAIR_TIMEOUT_MS;
			while (bondResult.get() == 0 && System.currentTimeMillis() < end)
				Utils.sleep(100);
			if (bondResult.get() == 1)
				return 0;
			lastError = bondResult.get() == 0 ? "Timeout waiting for pairing!" : "Pairing failed!";
			return -1;
		}
		catch (Exception ex)
		{
			lastError = Utils.exceptionMessage(ex);
			return -1;
		}
	}

	/** Sets paired.value to whether the device of the given address is paired. */
	public int getBondState(String address, BondResult paired)
	{
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null)
			{
				lastError = "Bluetooth not available!";
				return -1;
			}
			paired.value = adapter.getRemoteDevice(address).getBondState() == BluetoothDevice.BOND_BONDED;
			return 0;
		}
		catch (Exception ex)
		{
			lastError = Utils.exceptionMessage(ex);
			return -1;
		}
	}
}
