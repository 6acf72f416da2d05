/*
 * Stand-in for the symbology id constants of Honeywell's decodemanager SDK, which no registry
 * serves. The values are the stand-in's own numbering; SymbologyIds maps the project's symbology
 * codes onto these names. ALL is the id that b(int) takes to disable every symbology.
 */
package com.honeywell.decodemanager.barcode;

public final class Symbologies
{
	public static final int ALL = 100;
	public static final int EAN13 = 1;
	public static final int EAN8 = 2;
	public static final int UPCA = 3;
	public static final int UPCE = 4;
	public static final int CODE39 = 5;
	public static final int INTERLEAVED_2OF5 = 6;
	public static final int CODABAR = 7;
	public static final int CODE128 = 8;
	public static final int CODE93 = 9;
	public static final int PDF417 = 10;
	public static final int GS1_128 = 11;
	public static final int ISBT128 = 12;
	public static final int RSS14 = 13;
	public static final int RSS_EXPANDED = 14;
	public static final int DATAMATRIX = 15;
	public static final int QR = 16;
	public static final int MAXICODE = 17;
	public static final int AZTEC = 18;

	private Symbologies()
	{
	}
}
