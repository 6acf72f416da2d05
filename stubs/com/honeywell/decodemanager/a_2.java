/*
 * Stand-in for the decode manager of Honeywell's decodemanager SDK (the scan engine service of
 * Honeywell terminals), which no registry serves. Only the members BarcodeScanner calls, written
 * from the callers. It talks to the Handler it is given the way the SDK does: message 4098 when
 * the scan engine is ready, 4096 with a DecodeResult when a bar code was decoded.
 *
 * There is no scan engine here. The engine is ready only when a run or a test has declared one
 * with attachEngine(), and a bar code reaches the Handler only when a run or a test hands one to
 * deliver(): nothing is decoded or made up by the stand-in itself.
 */
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;

import com.honeywell.decodemanager.barcode.DecodeResult;
import com.honeywell.decodemanager.barcode.SymbologyConfig;

import java.util.HashMap;
import java.util.Map;

public class a_2
{
	/** Message codes the SDK sends to the client Handler. */
	public static final int MESSAGE_DECODED = 4096;
	public static final int MESSAGE_READY = 4098;

	private static boolean engineAttached = false;
	private static a_2 current = null;

	private final Handler handler;
	private boolean released = false;
	private boolean scanning = false;
	private final Map<Integer, Integer> flags = new HashMap<Integer, Integer>();

	/** Declares (true) or removes (false) the scan engine that a run or test plays. */
	public static synchronized void attachEngine(boolean attached)
	{
		engineAttached = attached;
	}

	/** The manager last created and not released, or null. */
	public static synchronized a_2 current()
	{
		return current;
	}

	/** Connects to the scan engine; the Handler hears MESSAGE_READY once the engine is there. */
	public a_2(Context context, Handler handler)
	{
		this.handler = handler;
		synchronized (a_2.class)
		{
			current = this;
			if (engineAttached)
				handler.sendEmptyMessage(MESSAGE_READY);
		}
	}

	/** Releases the connection to the scan engine. */
	public void a()
	{
		released = true;
		scanning = false;
		synchronized (a_2.class)
		{
			if (current == this)
				current = null;
		}
	}

	/** Starts a scan that ends after timeout milliseconds or with the next decoded bar code. */
	public void c(int timeout)
	{
		checkOpen();
		scanning = true;
	}

	/** Cancels the running scan. */
	public void b()
	{
		checkOpen();
		scanning = false;
	}

	/** Disables every symbology (the argument is Symbologies.ALL); 0 on success. */
	public int b(int allSymbologies)
	{
		checkOpen();
		flags.clear();
		return 0;
	}

	/** Enables one symbology by its native id; 0 on success. */
	public int a(int symbologyId)
	{
		checkOpen();
		flags.put(symbologyId, 1);
		return 0;
	}

	/** Sends a set of extra symbology options; 0 on success. */
	public int a(SymbologyConfigs configs)
	{
		checkOpen();
		return 0;
	}

	/**
	 * Reads the configuration of config's symbology into config.c (bit 0 set when enabled);
	 * returns 0, or 10 when the engine does not know the symbology.
	 */
	public int a(SymbologyConfig config, boolean read)
	{
		checkOpen();
		Integer f = flags.get(config.a);
		config.c = (f == null) ? 0 : f;
		return 0;
	}

	/**
	 * Hands a bar code that a run or a test read to the client, through the same Handler message
	 * the SDK sends. It ends a running scan.
	 */
	public void deliver(String data, int symbologyId)
	{
		checkOpen();
		scanning = false;
		DecodeResult result = new DecodeResult();
		result.a = data;
		result.b = symbologyId;
		handler.sendMessage(handler.obtainMessage(MESSAGE_DECODED, result));
	}

	private void checkOpen()
	{
		if (released)
			throw new IllegalStateException("decode manager released");
	}
}
