/*
 * Stand-in for the scanner service of ADLINK IMX terminals (the "com.adlink.IMXUtil" app), which
 * no registry serves. Only what KeyHandler uses: connect to the service, enable the scanner, start
 * and stop a read (the scan key), choose and list the symbologies (by the project's symbology
 * codes), and hear bar codes through a Listener, as from the service.
 *
 * There is no IMX scanner here: connect() finds the service only when a run or a test has
 * declared one with attachDevice(), and a bar code reaches the Listener only when a run or a test
 * hands one to deliver() while the scanner is enabled; the stand-in reads and makes up nothing.
 */
package com.adlink.imx;

import android.content.Context;

public class ScannerManager
{
	public interface Listener
	{
		void onBarcode(String data, int symbology);
	}

	private static boolean deviceAttached = false;
	private static int deviceTriggerKey = 0;
	private static ScannerManager current = null;

	private Listener listener = null;
	private boolean enabled = false;
	private boolean reading = false;
	private int[] symbologies = new int[0];
	private boolean released = false;

	/** Declares (true) or removes (false) the IMX scanner a run or test plays, with its scan key. */
	public static synchronized void attachDevice(boolean attached, int triggerKeyCode)
	{
		deviceAttached = attached;
		deviceTriggerKey = triggerKeyCode;
	}

	/** The service last connected and not released, or null. */
	public static synchronized ScannerManager current()
	{
		return current;
	}

	/** Connects to the scanner service; null when there is none. */
	public static synchronized ScannerManager connect(Context context)
	{
		if (!deviceAttached)
			return null;
		current = new ScannerManager();
		return current;
	}

	/** The key code of the terminal's scan key. */
	public int getTriggerKeyCode()
	{
		return deviceTriggerKey;
	}

	public synchronized void setListener(Listener l)
	{
		listener = l;
	}

	public synchronized void setEnabled(boolean value)
	{
		checkOpen();
		enabled = value;
		if (!value)
			reading = false;
	}

	/** Starts (true) or stops (false) a read, as the scan key does. */
	public synchronized void trigger(boolean start)
	{
		checkOpen();
		reading = start && enabled;
	}

	public synchronized void setSymbologies(int[] codes)
	{
		checkOpen();
		symbologies = codes.clone();
	}

	public synchronized int[] getSymbologies()
	{
		checkOpen();
		return symbologies.clone();
	}

	public synchronized void release()
	{
		released = true;
		enabled = false;
		reading = false;
		synchronized (ScannerManager.class)
		{
			if (current == this)
				current = null;
		}
	}

	/**
	 * Hands a bar code that a run or a test read to the Listener, as the service does while the
	 * scanner is enabled; it ends a running read.
	 *
	 * @return False when nothing is passed on (scanner disabled).
	 */
	public boolean deliver(String data, int symbology)
	{
		Listener l;
		synchronized (this)
		{
			checkOpen();
			if (!enabled)
				return false;
			reading = false;
			l = listener;
		}
		if (l != null)
			l.onBarcode(data, symbology);
		return true;
	}

	private void checkOpen()
	{
		if (released)
			throw new IllegalStateException("scanner service released");
	}
}
