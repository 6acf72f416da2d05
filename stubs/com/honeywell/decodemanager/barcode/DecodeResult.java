/*
 * Stand-in for DecodeResult of Honeywell's decodemanager SDK, which no registry serves: one
 * decoded bar code. Only the members the project reads: a, the bar code text, and b, the
 * engine's symbology id.
 */
package com.honeywell.decodemanager.barcode;

public class DecodeResult
{
	public String a = "";
	public int b;
}
