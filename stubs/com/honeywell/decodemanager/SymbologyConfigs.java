/*
 * Stand-in for SymbologyConfigs of Honeywell's decodemanager SDK, which no registry serves: a set
 * of symbology options sent in one call. Only the members BarcodeScanner calls.
 */
package com.honeywell.decodemanager;

import java.util.ArrayList;
import java.util.List;

public class SymbologyConfigs
{
	public final List<Object> configs = new ArrayList<Object>();

	/** Adds (or keeps) one symbology's options in the set. */
	public void a(Object config)
	{
		if (!configs.contains(config))
			configs.add(config);
	}
}
