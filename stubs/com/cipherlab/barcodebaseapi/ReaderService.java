/*
 * Stand-in for the reader service of CipherLab's barcode base API (the scan service of CipherLab
 * terminals), which no registry serves. Only what ScannerSession uses, written from the
 * broadcasts the project listens for: the service announces itself with SERVICE_CONNECTED and
 * hands every bar code to the app as a broadcast whose "Decoder_Data" extra holds
 * "<symbology>:<data>" (SOFTTRIGGER_DATA for a scan started by softTrigger, PASS_DATA_2_APP for
 * the others).
 *
 * There is no reader here. The service announces itself only when a run or a test has declared a
 * reader with attachReader(), and a bar code is broadcast only when a run or a test hands one to
 * deliver(): the stand-in reads and makes up nothing.
 */
package com.cipherlab.barcodebaseapi;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ReaderService
{
	public static final String ACTION_SOFTTRIGGER_DATA = "com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA";
	public static final String ACTION_DATA = "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP";
	public static final String ACTION_SERVICE_CONNECTED = "com.cipherlab.barcodebaseapi.SERVICE_CONNECTED";
	public static final String EXTRA_DATA = "Decoder_Data";

	private static boolean readerAttached = false;
	private static ReaderService current = null;

	private final Context context;
	private boolean released = false;
	private boolean scanEnabled = false;
	private boolean triggered = false;
	private int[] settings = new int[0];
	private final Map<Integer, Boolean> symbologies = new HashMap<Integer, Boolean>();

	/** Declares (true) or removes (false) the reader that a run or test plays. */
	public static synchronized void attachReader(boolean attached)
	{
		readerAttached = attached;
	}

	/** The service last connected and not released, or null. */
	public static synchronized ReaderService current()
	{
		return current;
	}

	/**
	 * Connects to the reader service. When a reader is there, the service broadcasts
	 * SERVICE_CONNECTED to the app.
	 */
	public static synchronized ReaderService connect(Context context)
	{
		ReaderService service = new ReaderService(context.getApplicationContext());
		current = service;
		if (readerAttached)
			service.broadcast(new Intent(ACTION_SERVICE_CONNECTED));
		return service;
	}

	private ReaderService(Context context)
	{
		this.context = context;
	}

	/** Lets the reader pass bar codes to the app (true) or stops it (false). */
	public void setScanEnabled(boolean enabled)
	{
		checkOpen();
		scanEnabled = enabled;
	}

	/** Starts (true) or stops (false) a scan started by the app instead of the trigger key. */
	public void softTrigger(boolean start)
	{
		checkOpen();
		triggered = start;
	}

	/** Stores the beep, indicator, termination character and trigger settings; 0 on success. */
	public int configure(int beepStatus, int beepFrequency, int beepDuration, int indicatorBeep,
			int indicatorDuration, int terminationChar, int triggerMode)
	{
		checkOpen();
		settings = new int[] {beepStatus, beepFrequency, beepDuration, indicatorBeep, indicatorDuration,
				terminationChar, triggerMode};
		return 0;
	}

	/** Enables or disables one symbology (by the project's symbology code); 0 on success. */
	public int setSymbology(int code, boolean enabled)
	{
		checkOpen();
		symbologies.put(code, enabled);
		return 0;
	}

	/** Disconnects from the reader service. */
	public void release()
	{
		released = true;
		synchronized (ReaderService.class)
		{
			if (current == this)
				current = null;
		}
	}

	/**
	 * Hands a bar code that a run or a test read ("<symbology>:<data>") to the app, the way the
	 * service does: as SOFTTRIGGER_DATA while a soft trigger scan runs (which it ends), as
	 * PASS_DATA_2_APP while scanning is enabled.
	 *
	 * @return False when the reader passes nothing on (scanning disabled and no soft trigger).
	 */
	public boolean deliver(String decoderData)
	{
		checkOpen();
		Intent intent;
		if (triggered)
		{
			triggered = false;
			intent = new Intent(ACTION_SOFTTRIGGER_DATA);
		}
		else if (scanEnabled)
			intent = new Intent(ACTION_DATA);
		else
			return false;
		intent.putExtra(EXTRA_DATA, decoderData);
		broadcast(intent);
		return true;
	}

	private void broadcast(Intent intent)
	{
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private void checkOpen()
	{
		if (released)
			throw new IllegalStateException("reader service released");
	}
}
