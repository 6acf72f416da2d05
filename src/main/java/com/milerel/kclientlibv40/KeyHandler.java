package com.milerel.kclientlibv40;

import android.content.Context;

import com.adlink.imx.ScannerManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 	Drives the scanner of an ADLINK IMX terminal (scanner type 11) through its scanner service
 * 	(CDadosCarregados.imxScanner). While enabled, bar codes go to the fields
 * 	CDadosCarregados.scanDataField and scanTypeField through CDadosCarregados.barcodeListener, and
 * 	the terminal's scan key, which the form passes on (triggerKeyCode), starts a read while it is
 * 	held. readBarcode waits for one bar code.
 */
public class KeyHandler implements ScannerManager.Listener
{
	/** The key code of the scan key; the form passes that key to keyPressed and keyReleased. */
	static volatile int triggerKeyCode = -1;
	/** True while the scanner is enabled, so that the scan key reads. */
	static volatile boolean enabled = false;

	public String errorMessage = "";

	private ScannerManager manager = null;

	/** readBarcode waits on scanLock for the next bar code. */
	private final Object scanLock = new Object();
	private volatile boolean waitingForScan = false;
	private final AtomicBoolean scanReceived = new AtomicBoolean(false);
	private String lastData = "";
	private int lastCode = 0;

	/**
	 * 	Connects to the scanner service; throws when there is none.
	 */
	public void connect(Context context)
	{
		manager = ScannerManager.connect(context);
		if (manager == null)
			throw new IllegalStateException("IMX scanner service not available.");
		manager.setListener(this);
		triggerKeyCode = manager.getTriggerKeyCode();
		enabled = false;
	}

	/**
	 * 	Disconnects from the scanner service.
	 */
	public void disconnect(Context context)
	{
		enabled = false;
		triggerKeyCode = -1;
		if (manager != null)
		{
			ScannerManager m = manager;
			manager = null;
			m.release();
		}
	}

	/**
	 * 	Enables the scanner: bar codes then go to the fields and the scan key reads.
	 */
	public void enable(Context context)
	{
		checkConnected();
		manager.setEnabled(true);
		enabled = true;
	}

	/**
	 * 	Disables the scanner.
	 */
	public void disable(Context context)
	{
		checkConnected();
		enabled = false;
		manager.setEnabled(false);
	}

	/**
	 * 	The scan key went down: a read starts.
	 */
	public void keyPressed(CMyFormDlg dlg)
	{
		if (manager != null && enabled)
			manager.trigger(true);
	}

	/**
	 * 	The scan key came up: a read that brought nothing stops.
	 */
	public void keyReleased(CMyFormDlg dlg)
	{
		if (manager != null && enabled)
			manager.trigger(false);
	}

	/**
	 * 	Starts a read and waits up to timeout milliseconds (0 without limit) for one bar code.
	 *
	 * 	@param hex True to return the text as hexadecimal codes of its characters ("AB" gives
	 * 	"4142").
	 * 	@return Zero with the bar code in data and its symbology code in symbology, -903 on timeout
	 * 	or error.
	 */
	public int readBarcode(int timeout, boolean hex, StringHolder data, IntHolder symbology, Context context)
	{
		if (manager == null)
		{
			errorMessage = "Not connected!";
			return -912;
		}
		boolean wasEnabled = enabled;
		scanReceived.set(false);
		waitingForScan = true;
		try
		{
			manager.setEnabled(true);
			manager.trigger(true);
		}
		catch (Exception ex)
		{
			waitingForScan = false;
			errorMessage = "Error triggering scan!\r\n" + Utils.exceptionMessage(ex);
			return -903;
		}
		synchronized (scanLock)
		{
			try
			{
				if (!scanReceived.get())
					scanLock.wait(timeout);
			}
			catch (Exception ex)
			{
			}
		}
		waitingForScan = false;
		try
		{
			manager.trigger(false);
			manager.setEnabled(wasEnabled);
		}
		catch (Exception ex)
		{
		}
		if (!scanReceived.get())
		{
			errorMessage = "Timeout waiting for scan!";
			return -903;
		}
		data.value = hex ? toHex(lastData) : lastData;
		symbology.value = lastCode;
		return 0;
	}

	/**
	 * 	Lists the enabled symbology codes.
	 *
	 * 	@return Zero on success, -905 on error.
	 */
	public int getValues(IntArrayHolder codes, IntHolder count, Context context)
	{
		try
		{
			checkConnected();
			int[] values = manager.getSymbologies();
			codes.value = values;
			count.value = values.length;
			return 0;
		}
		catch (Exception ex)
		{
			errorMessage = "Error reading symbologies!\r\n" + Utils.exceptionMessage(ex);
			return -905;
		}
	}

	/**
	 * 	Enables only the first count symbology codes of codes.
	 *
	 * 	@return Zero on success, -905 on error.
	 */
	public int setValues(int[] codes, int count, Context context)
	{
		try
		{
			checkConnected();
			int[] values = new int[count];
			System.arraycopy(codes, 0, values, 0, count);
			manager.setSymbologies(values);
			return 0;
		}
		catch (Exception ex)
		{
			errorMessage = "Error setting symbologies!\r\n" + Utils.exceptionMessage(ex);
			return -905;
		}
	}

	@Override
	public void onBarcode(String data, int symbology)
	{
		if (waitingForScan)
		{
			// A waiting read takes the bar code; the fields do not receive it.
			lastData = data;
			lastCode = symbology;
			scanReceived.set(true);
			synchronized (scanLock)
			{
				scanLock.notify();
			}
		}
		else if (enabled)
			CDadosCarregados.barcodeListener.onBarcodeRead(CDadosCarregados.scanDataField, data,
					CDadosCarregados.scanTypeField, Utils.formatNumber(symbology));
	}

	private void checkConnected()
	{
		if (manager == null)
			throw new IllegalStateException("Not connected!");
	}

	private static String toHex(String s)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
			b.append(String.format(Locale.ROOT, "%02X", (int) s.charAt(i)));
		return b.toString();
	}
}
