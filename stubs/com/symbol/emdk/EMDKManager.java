/*
 * Stand-in for the EMDKManager of Zebra's EMDK for Android, which no registry serves. Only what
 * EmdkHelper uses: open the EMDK on a Zebra device, apply a named profile, hand out its scanner
 * and release it.
 *
 * There is no Zebra device here: open() finds the EMDK only when a run or a test has declared a
 * device with attachDevice(); then its scanner is the one that run or test feeds.
 */
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.Scanner;

import java.util.ArrayList;
import java.util.List;

public class EMDKManager
{
	private static Scanner attachedScanner = null;
	private static List<String> attachedProfiles = new ArrayList<String>();

	private Scanner scanner;

	/**
	 * Declares the Zebra device that a run or test plays, with its scanner and the names of the
	 * profiles installed on it; null removes it.
	 */
	public static synchronized void attachDevice(Scanner scanner, List<String> profiles)
	{
		attachedScanner = scanner;
		attachedProfiles = (profiles == null) ? new ArrayList<String>() : new ArrayList<String>(profiles);
	}

	/** Opens the EMDK; null when this is not a device with the EMDK. */
	public static synchronized EMDKManager open(Context context)
	{
		if (attachedScanner == null)
			return null;
		EMDKManager manager = new EMDKManager();
		manager.scanner = attachedScanner;
		return manager;
	}

	/** Applies a named profile; false when the device has no such profile. */
	public synchronized boolean applyProfile(String name)
	{
		if (scanner == null)
			throw new IllegalStateException("EMDK released");
		if (!attachedProfiles.contains(name))
			return false;
		return true;
	}

	public synchronized Scanner getScanner()
	{
		if (scanner == null)
			throw new IllegalStateException("EMDK released");
		return scanner;
	}

	public synchronized void release()
	{
		scanner = null;
	}
}
