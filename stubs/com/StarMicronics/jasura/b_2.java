/*
 * Stand-in for the bar code reader of Star Micronics' "jasura" SDK (the reader built into Star
 * terminals), which no registry serves, under the shortened names the project calls: a() opens
 * the reader, b() closes it, a(listener) sets the listener, a(mode) sets the mode and d() reads
 * it back, a(timeout) sets the read timeout in milliseconds, c() returns the last bar code read.
 *
 * There is no reader here: a() fails unless a run or a test has declared one with
 * attachReader(), and a bar code is read only when a run or a test hands one to deliver() while
 * the reader is not off; the listener then hears it, as from the SDK. The stand-in reads and
 * makes up nothing.
 */
package com.StarMicronics.jasura;

public class b_2
{
	private static boolean readerAttached = false;
	private static b_2 current = null;

	private boolean open = false;
	private BarcodeReaderListener listener = null;
	private c mode = c.JABARCODE_MODE_OFF;
	private int timeout = 0;
	private String lastBarcode = null;

	/** Declares (true) or removes (false) the reader that a run or test plays. */
	public static synchronized void attachReader(boolean attached)
	{
		readerAttached = attached;
	}

	/** The reader last opened and not closed, or null. */
	public static synchronized b_2 current()
	{
		return current;
	}

	/** Opens the reader. */
	public void a()
	{
		synchronized (b_2.class)
		{
			if (!readerAttached)
				throw new IllegalStateException("No bar code reader found.");
			current = this;
		}
		open = true;
	}

	/** Closes the reader. */
	public void b()
	{
		checkOpen();
		open = false;
		mode = c.JABARCODE_MODE_OFF;
		synchronized (b_2.class)
		{
			if (current == this)
				current = null;
		}
	}

	public synchronized void a(BarcodeReaderListener l)
	{
		checkOpen();
		listener = l;
	}

	public synchronized void a(c newMode)
	{
		checkOpen();
		mode = newMode;
	}

	public synchronized c d()
	{
		checkOpen();
		return mode;
	}

	/** Sets the read timeout in milliseconds. */
	public synchronized void a(int milliseconds)
	{
		checkOpen();
		timeout = milliseconds;
	}

	/** The last bar code read, or null. */
	public synchronized String c()
	{
		checkOpen();
		return lastBarcode;
	}

	/**
	 * Hands a bar code that a run or a test read to the reader. A reader in SCAN_ONCE mode turns
	 * off after it; the listener hears it.
	 *
	 * @return False when the reader is off and reads nothing.
	 */
	public boolean deliver(String data)
	{
		BarcodeReaderListener l;
		synchronized (this)
		{
			checkOpen();
			if (mode == c.JABARCODE_MODE_OFF)
				return false;
			if (mode == c.JABARCODE_MODE_SCAN_ONCE)
				mode = c.JABARCODE_MODE_OFF;
			lastBarcode = data;
			l = listener;
		}
		if (l != null)
			l.onBarcodeRead(data);
		return true;
	}

	private void checkOpen()
	{
		if (!open)
			throw new IllegalStateException("Bar code reader not open.");
	}
}
