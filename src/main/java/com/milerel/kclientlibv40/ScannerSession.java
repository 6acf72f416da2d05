package com.milerel.kclientlibv40;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.cipherlab.barcodebaseapi.ReaderService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 	Drives a CipherLab bar code reader through its reader service: the service's broadcasts reach
 * 	ScannerReceiver, which hands a bar code to a waiting scan call or, when none waits, to
 * 	CDadosCarregados.barcodeListener with the fields set by setScanEnabled's caller.
 */
public class ScannerSession
{
	/** 1 once the reader service has announced itself; set by ScannerReceiver. */
	static volatile int serviceState = 0;

	public String lastError = "";
	/** Names of the fields that receive the data and the symbology code of an unrequested scan. */
	public String dataField = "";
	public String typeField = "";

	/** The form that opened the session. */
	CMyFormDlg form = null;

	/** scan writes these fields and ScannerReceiver fills them when a bar code arrives. */
	volatile boolean waitingForScan = false;
	String scanData = "";
	String scanType = "";
	final Object scanLock = new Object();
	final AtomicBoolean scanReceived = new AtomicBoolean(false);

	/** Bar codes received since the session opened or was last reset. */
	private int readCount = 0;

	private ReaderService service = null;
	private ScannerReceiver receiver = null;
	private Context receiverContext = null;

	/**
	 * 	Connects to the reader service and waits up to 1.5 seconds for it to announce itself.
	 *
	 * 	@return Zero on success, -908 on error.
	 */
	public int open(CMyFormDlg dlg)
	{
		close();
		form = dlg;
		serviceState = 0;
		try
		{
			receiverContext = dlg.getApplicationContext();
			receiver = new ScannerReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ReaderService.ACTION_SOFTTRIGGER_DATA);
			filter.addAction(ReaderService.ACTION_DATA);
			filter.addAction(ReaderService.ACTION_SERVICE_CONNECTED);
			if (Build.VERSION.SDK_INT >= 33)
				receiverContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			else
				receiverContext.registerReceiver(receiver, filter);

			service = ReaderService.connect(receiverContext);

			// The announcement arrives on the main thread; this waits for it in steps.
			for (int waited = 0; serviceState != 1 && waited < 1500; waited += 50)
				Utils.sleep(50);

			if (serviceState != 1)
			{
				close();
				lastError = "Error initializing scanner!";
				return -908;
			}

			reset();
			return 0;
		}
		catch (Exception ex)
		{
			close();
			lastError = "Error connecting to scanner service!\r\n" + Utils.exceptionMessage(ex);
			return -908;
		}
	}

	/**
	 * 	Releases the reader service and stops listening to it.
	 *
	 * 	@return Zero on success, -911 on error.
	 */
	public int close()
	{
		int result = 0;
		try
		{
			if (service != null)
				service.release();
		}
		catch (Exception ex)
		{
			lastError = "Error releasing scanner service!\r\n" + Utils.exceptionMessage(ex);
			result = -911;
		}
		service = null;
		try
		{
			if (receiver != null)
				receiverContext.unregisterReceiver(receiver);
		}
		catch (Exception ex)
		{
		}
		receiver = null;
		return result;
	}

	/**
	 * 	Lets the reader pass bar codes on (true) or stops it (false).
	 *
	 * 	@return Zero on success, -912 if not connected, -905 on error.
	 */
	public int setScanEnabled(boolean enabled)
	{
		if (service == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		try
		{
			service.setScanEnabled(enabled);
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
	 * 	Waits up to timeout milliseconds for a bar code.
	 *
	 * 	@param trigger True to start the scan here (soft trigger); false waits for the trigger key.
	 * 	@param handler The UI handler the trigger is posted through.
	 * 	@return Zero with the bar code in data and its code in type, -912 if not connected, -903 if
	 * 	the scan could not be started or timed out.
	 */
	public int scan(int timeout, boolean trigger, StringHolder data, IntHolder type, Handler handler)
	{
		if (service == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}

		scanReceived.set(false);
		waitingForScan = true;

		if (trigger)
		{
			final ReaderService s = service;
			try
			{
				Utils.runOnHandler(true, handler, new Task()
				{
					@Override
					public void execute()
					{
						s.softTrigger(true);
					}
				});
			}
			catch (Exception ex)
			{
				waitingForScan = false;
				lastError = "Error triggering scan!";
				return -903;
			}
		}

		synchronized (scanLock)
		{
			try
			{
				// A bar code that arrived before the wait leaves the flag set, so no wait is needed.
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
				if (trigger)
					service.softTrigger(false);
			}
			catch (Exception ex)
			{
			}
			lastError = "Timeout waiting for scan!";
			return -903;
		}

		data.value = scanData;
		type.value = mapSymbology(scanType);
		return 0;
	}

	/**
	 * 	@return The number of bar codes received since the session opened or was last reset.
	 */
	public synchronized int readData()
	{
		return readCount;
	}

	/**
	 * 	Starts counting received bar codes from zero.
	 */
	public synchronized void reset()
	{
		readCount = 0;
	}

	/** Counts one received bar code; called by ScannerReceiver. */
	synchronized void countRead()
	{
		readCount++;
	}

	/**
	 * 	Sends the beep, indicator, termination character and trigger settings; -1 leaves a setting
	 * 	as it is.
	 *
	 * 	@return Zero on success, -912 if not connected, -905 on error.
	 */
	public int configure(int beepStatus, int beepFrequency, int beepDuration, int indicatorBeep,
			int indicatorDuration, int terminationChar, int triggerMode)
	{
		if (service == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		try
		{
			int result = service.configure(beepStatus, beepFrequency, beepDuration, indicatorBeep,
					indicatorDuration, terminationChar, triggerMode);
			if (result != 0)
			{
				lastError = "Error code " + Utils.formatNumber(result);
				return -905;
			}
			return 0;
		}
		catch (Exception ex)
		{
			lastError = Utils.exceptionMessage(ex);
			return -905;
		}
	}

	/**
	 * 	Enables or disables one symbology: symbology is the project's symbology code and the next
	 * 	token of tk (evaluated on the form) is 1 to enable it, anything else to disable it.
	 *
	 * 	@return Zero on success, -912 if not connected, -905 on error.
	 */
	public int configureByType(int symbology, Tokenizer tk, DataRecord record, CMyFormDlg dlg)
	{
		if (service == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		boolean enabled = Utils.toInt(dlg.formatValueCompact(tk.nextToken(), record)) == 1;
		try
		{
			int result = service.setSymbology(symbology, enabled);
			if (result != 0)
			{
				lastError = "Error code " + Utils.formatNumber(result);
				return -905;
			}
			return 0;
		}
		catch (Exception ex)
		{
			lastError = Utils.exceptionMessage(ex);
			return -905;
		}
	}

	/**
	 * 	@return The project's symbology code of the symbology name the reader puts before the data.
	 */
	int mapSymbology(String name)
	{
		return SymbologyIds.fromName(name);
	}
}
