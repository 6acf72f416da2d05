package com.milerel.kclientlibv40;

import android.content.Context;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.StatusData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 	Drives the scanner of a Zebra device through the EMDK (scanner type 1): opens the EMDK with a
 * 	profile, enables continuous reading into the fields dataField and typeField (through
 * 	CDadosCarregados.barcodeListener), chooses the decoders, reads one bar code on request and
 * 	reads while the trigger key is held. Bar codes also collect in a buffer that readScan empties.
 */
public class EmdkHelper implements Scanner.DataListener, Scanner.StatusListener
{
	public String lastError = "";
	/** Names of the fields that receive the data and the symbology code of an unrequested scan. */
	public String dataField = "";
	public String typeField = "";

	private EMDKManager manager = null;
	private Scanner scanner = null;
	private final AtomicBoolean scanEnabled = new AtomicBoolean(false);

	/** A scan call waits on scanLock for the next bar code. */
	private final Object scanLock = new Object();
	private volatile boolean waitingForScan = false;
	private final AtomicBoolean scanReceived = new AtomicBoolean(false);
	private String lastData = "";
	private int lastCode = 0;

	/** Bar codes read since the last readScan: data and symbology code. */
	private final List<String> bufferData = new ArrayList<String>();
	private final List<Integer> bufferCodes = new ArrayList<Integer>();

	/**
	 * 	Opens the EMDK and applies the profile, when one is named.
	 *
	 * 	@return Zero on success, -908 on error.
	 */
	public int open(Context context, String profileName)
	{
		try
		{
			manager = EMDKManager.open(context);
			if (manager == null)
			{
				lastError = "EMDK not available on this device!";
				return -908;
			}
			if (!profileName.equals("") && !manager.applyProfile(profileName))
			{
				manager.release();
				manager = null;
				lastError = "Error applying profile " + profileName + "!";
				return -908;
			}
			scanner = manager.getScanner();
			scanner.addDataListener(this);
			scanner.addStatusListener(this);
			scanner.enable();
			return 0;
		}
		catch (Exception ex)
		{
			manager = null;
			scanner = null;
			lastError = "Error opening EMDK scanner!\r\n" + Utils.exceptionMessage(ex);
			return -908;
		}
	}

	/**
	 * 	Disables the scanner and releases the EMDK.
	 *
	 * 	@return Zero on success, -911 on error.
	 */
	public int close()
	{
		scanEnabled.set(false);
		try
		{
			if (scanner != null)
			{
				scanner.removeDataListener(this);
				scanner.removeStatusListener(this);
				scanner.disable();
			}
			if (manager != null)
				manager.release();
			return 0;
		}
		catch (Exception ex)
		{
			lastError = "Error closing EMDK scanner!\r\n" + Utils.exceptionMessage(ex);
			return -911;
		}
		finally
		{
			scanner = null;
			manager = null;
		}
	}

	/**
	 * 	Starts (true) or stops (false) continuous reading into dataField and typeField.
	 *
	 * 	@return Zero on success, -912 if not connected, -905 on error.
	 */
	public int setScanEnabled(boolean enabled)
	{
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		try
		{
			scanEnabled.set(enabled);
			scanner.setSoftTrigger(false);
			if (enabled)
			{
				if (!scanner.isReadPending())
					scanner.read();
			}
			else if (scanner.isReadPending() && !waitingForScan)
				scanner.cancelRead();
			return 0;
		}
		catch (Exception ex)
		{
			lastError = (enabled ? "Error enabling scanner!\r\n" : "Error disabling scanner!\r\n")
					+ Utils.exceptionMessage(ex);
			return -905;
		}
	}

	/**
	 * 	Decodes only the given symbology codes.
	 *
	 * 	@return Zero on success, -912 if not connected, -905 on error.
	 */
	public int setParameters(int[] codes, int count)
	{
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		Set<ScanDataCollection.LabelType> types = EnumSet.noneOf(ScanDataCollection.LabelType.class);
		for (int i = 0; i < count; i++)
		{
			int code = baseCode(codes[i]);
			for (ScanDataCollection.LabelType type : ScanDataCollection.LabelType.values())
			{
				if (code != 0 && codeOf(type) == code)
					types.add(type);
			}
		}
		try
		{
			scanner.setDecoders(types);
			return 0;
		}
		catch (Exception ex)
		{
			lastError = "Error setting decoders!\r\n" + Utils.exceptionMessage(ex);
			return -905;
		}
	}

	/**
	 * 	Collects the codes of the symbologies that are decoded.
	 *
	 * 	@return Zero on success, -912 if not connected, -905 on error.
	 */
	public int readCodeIds(IntArrayHolder codes, IntHolder count)
	{
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		try
		{
			int[] result = new int[ScanDataCollection.LabelType.values().length];
			int n = 0;
			for (ScanDataCollection.LabelType type : scanner.getDecoders())
			{
				int code = codeOf(type);
				if (code != 0 && !SymbologyIds.contains(result, n, code))
					result[n++] = code;
			}
			codes.value = result;
			count.value = n;
			return 0;
		}
		catch (Exception ex)
		{
			lastError = "Error reading decoders!\r\n" + Utils.exceptionMessage(ex);
			return -905;
		}
	}

	/**
	 * 	Waits up to timeout milliseconds for one bar code.
	 *
	 * 	@param trigger True to start the read here (soft trigger); false waits for the trigger key.
	 * 	@return Zero with the bar code in data and its code in code, -912 if not connected, -903 if
	 * 	the read could not be started or timed out.
	 */
	public int readCodeValue(int timeout, boolean trigger, StringHolder data, IntHolder code)
	{
		if (scanner == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		scanReceived.set(false);
		waitingForScan = true;
		try
		{
			scanner.setSoftTrigger(trigger);
			if (!scanner.isReadPending())
				scanner.read();
		}
		catch (Exception ex)
		{
			waitingForScan = false;
			lastError = "Error triggering scan!";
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
		if (!scanReceived.get())
		{
			try
			{
				if (!scanEnabled.get())
					scanner.cancelRead();
			}
			catch (Exception ex)
			{
			}
			lastError = "Timeout waiting for scan!";
			return -903;
		}
		data.value = lastData;
		code.value = lastCode;
		return 0;
	}

	/**
	 * 	Hands over and empties the buffer of bar codes read since the last call.
	 *
	 * 	@param data Receives the bar codes, separated by separator.
	 * 	@param type Receives their symbology codes, separated by separator.
	 * 	@param length Receives the number of bar codes.
	 * 	@param error Receives the error message.
	 * 	@return Zero on success, -912 if no EMDK scanner is open.
	 */
	static int readScan(CMyFormDlg dlg, StringHolder data, StringHolder type, IntHolder length,
			String separator, StringHolder error)
	{
		EmdkHelper helper = CDadosCarregados.emdkHelper;
		if (helper == null || helper.scanner == null)
		{
			error.value = "Scanner not connected!";
			return -912;
		}
		StringBuilder d = new StringBuilder();
		StringBuilder t = new StringBuilder();
		int n;
		synchronized (helper.bufferData)
		{
			n = helper.bufferData.size();
			for (int i = 0; i < n; i++)
			{
				if (i > 0)
				{
					d.append(separator);
					t.append(separator);
				}
				d.append(helper.bufferData.get(i));
				t.append(Utils.formatNumber(helper.bufferCodes.get(i)));
			}
			helper.bufferData.clear();
			helper.bufferCodes.clear();
		}
		data.value = d.toString();
		type.value = t.toString();
		length.value = n;
		return 0;
	}

	@Override
	public void onData(ScanDataCollection scanDataCollection)
	{
		for (ScanDataCollection.ScanData scan : scanDataCollection.getScanData())
		{
			String data = scan.getData();
			int code = codeOf(scan.getLabelType());
			synchronized (bufferData)
			{
				bufferData.add(data);
				bufferCodes.add(code);
			}
			if (waitingForScan)
			{
				// A waiting scan call takes the bar code; the listener does not hear it.
				lastData = data;
				lastCode = code;
				scanReceived.set(true);
				synchronized (scanLock)
				{
					scanLock.notify();
				}
			}
			else if (scanEnabled.get())
				CDadosCarregados.barcodeListener.onBarcodeRead(dataField, data, typeField, Utils.formatNumber(code));
		}
	}

	@Override
	public void onStatus(StatusData statusData)
	{
		// Continuous reading arms the next read as soon as the scanner is idle again.
		switch (BarcodeSwitchMaps.$SwitchMap$com$symbol$emdk$barcode$StatusData$ScannerStates[statusData.getState().ordinal()])
		{
			case 1:
				try
				{
					if (scanEnabled.get() && scanner != null && !scanner.isReadPending())
					{
						scanner.setSoftTrigger(false);
						scanner.read();
					}
				}
				catch (Exception ex)
				{
					lastError = Utils.exceptionMessage(ex);
				}
				break;
			default:
				break;
		}
	}

	/** Codes 5 to 12 (EAN and UPC with add-ons) count as 1 to 4, and 29 as Code 39 (13). */
	private static int baseCode(int code)
	{
		if (code >= 5 && code <= 12)
			return (code - 1) % 4 + 1;
		if (code == 29)
			return 13;
		return code;
	}

	/** @return The project's symbology code of an EMDK label type, 0 when it has none. */
	static int codeOf(ScanDataCollection.LabelType type)
	{
		switch (BarcodeSwitchMaps.$SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[type.ordinal()])
		{
			case 2: return 74;	// AZTEC
			case 3: return 1;	// BOOKLAND (EAN-13)
			case 6: return 19;	// CODABAR
			case 8: return 23;	// CODE128
			case 10: return 13;	// CODE39
			case 11: return 25;	// CODE93
			case 16: return 40;	// DATAMATRIX
			case 19: return 34;	// EAN128
			case 20: return 1;	// EAN13
			case 21: return 2;	// EAN8
			case 22: return 37;	// GS1_DATABAR
			case 23: return 39;	// GS1_DATABAR_EXP
			case 25: return 15;	// I2OF5
			case 27: return 35;	// ISBT128
			case 31: return 42;	// MAXICODE
			case 36: return 33;	// PDF417
			case 37: return 41;	// QRCODE
			case 42: return 3;	// UPCA
			case 43: return 4;	// UPCE0
			case 44: return 4;	// UPCE1
			default: return 0;
		}
	}
}
