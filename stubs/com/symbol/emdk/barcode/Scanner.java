/*
 * Stand-in for the Scanner of Zebra's EMDK for Android, which no registry serves. Only what
 * EmdkHelper uses: enable and disable the scanner, choose the decoders, arm a read (the trigger
 * key or a soft trigger then reads) and cancel it; bar codes reach the DataListener and state
 * changes the StatusListener, as with the SDK.
 *
 * There is no scan engine here: a bar code reaches the DataListener only when a run or a test
 * hands one to deliver() while a read is armed; the stand-in reads and makes up nothing.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class Scanner
{
	public interface DataListener
	{
		void onData(ScanDataCollection scanDataCollection);
	}

	public interface StatusListener
	{
		void onStatus(StatusData statusData);
	}

	private final List<DataListener> dataListeners = new ArrayList<DataListener>();
	private final List<StatusListener> statusListeners = new ArrayList<StatusListener>();
	private final Set<ScanDataCollection.LabelType> decoders = EnumSet.allOf(ScanDataCollection.LabelType.class);
	private boolean enabled = false;
	private boolean readPending = false;
	private boolean softTrigger = false;

	public synchronized void addDataListener(DataListener listener)
	{
		dataListeners.add(listener);
	}

	public synchronized void addStatusListener(StatusListener listener)
	{
		statusListeners.add(listener);
	}

	public synchronized void removeDataListener(DataListener listener)
	{
		dataListeners.remove(listener);
	}

	public synchronized void removeStatusListener(StatusListener listener)
	{
		statusListeners.remove(listener);
	}

	public void enable()
	{
		synchronized (this)
		{
			enabled = true;
		}
		status(StatusData.ScannerStates.IDLE);
	}

	public void disable()
	{
		synchronized (this)
		{
			enabled = false;
			readPending = false;
		}
		status(StatusData.ScannerStates.DISABLED);
	}

	/** Only these label types are decoded. */
	public synchronized void setDecoders(Set<ScanDataCollection.LabelType> types)
	{
		checkEnabled();
		decoders.clear();
		decoders.addAll(types);
	}

	public synchronized Set<ScanDataCollection.LabelType> getDecoders()
	{
		checkEnabled();
		return Collections.unmodifiableSet(EnumSet.copyOf(decoders.isEmpty()
				? EnumSet.noneOf(ScanDataCollection.LabelType.class) : decoders));
	}

	/** Chooses whether a read is started by the app (true) or waits for the trigger key. */
	public synchronized void setSoftTrigger(boolean soft)
	{
		softTrigger = soft;
	}

	/** Arms one read. */
	public void read()
	{
		synchronized (this)
		{
			checkEnabled();
			readPending = true;
		}
		status(softTrigger ? StatusData.ScannerStates.SCANNING : StatusData.ScannerStates.WAITING);
	}

	public void cancelRead()
	{
		synchronized (this)
		{
			checkEnabled();
			readPending = false;
		}
		status(StatusData.ScannerStates.IDLE);
	}

	public synchronized boolean isReadPending()
	{
		return readPending;
	}

	/**
	 * Hands a bar code that a run or a test read to the DataListeners, as the SDK does when an
	 * armed read decodes one of the enabled decoders. The read is then no longer armed.
	 *
	 * @return False when nothing is passed on (no armed read, or the decoder is off).
	 */
	public boolean deliver(String data, ScanDataCollection.LabelType type)
	{
		List<DataListener> listeners;
		synchronized (this)
		{
			if (!enabled || !readPending || !decoders.contains(type))
				return false;
			readPending = false;
			listeners = new ArrayList<DataListener>(dataListeners);
		}
		List<ScanDataCollection.ScanData> list = new ArrayList<ScanDataCollection.ScanData>();
		list.add(new ScanDataCollection.ScanData(data, type));
		ScanDataCollection collection = new ScanDataCollection(list);
		for (DataListener l : listeners)
			l.onData(collection);
		status(StatusData.ScannerStates.IDLE);
		return true;
	}

	private void status(StatusData.ScannerStates state)
	{
		List<StatusListener> listeners;
		synchronized (this)
		{
			listeners = new ArrayList<StatusListener>(statusListeners);
		}
		StatusData data = new StatusData(state);
		for (StatusListener l : listeners)
			l.onStatus(data);
	}

	private void checkEnabled()
	{
		if (!enabled)
			throw new IllegalStateException("scanner not enabled");
	}
}
