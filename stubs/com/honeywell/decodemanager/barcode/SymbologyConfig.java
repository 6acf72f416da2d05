/*
 * Stand-in for SymbologyConfig of Honeywell's decodemanager SDK, which no registry serves: the
 * configuration of one symbology. a is the symbology id, b the mask of what to read, c the flags
 * read back (bit 0: enabled).
 */
package com.honeywell.decodemanager.barcode;

public class SymbologyConfig
{
	public int a;
	public int b;
	public int c;

	public SymbologyConfig(int symbologyId)
	{
		a = symbologyId;
	}
}
