/*
 * Stand-in for SymbologyConfigCodeUPCE of Honeywell's decodemanager SDK, which no registry serves:
 * the extra options of that symbology. Only the setters BarcodeScanner calls: a(enabled),
 * b(check digit transmitted), c(2-digit addenda), d(5-digit addenda).
 */
package com.honeywell.decodemanager.symbologyconfig;

public class SymbologyConfigCodeUPCE
{
	public boolean enabled;
	public boolean checkDigit;
	public boolean addenda2;
	public boolean addenda5;

	public void a(boolean value)
	{
		enabled = value;
	}

	public void b(boolean value)
	{
		checkDigit = value;
	}

	public void c(boolean value)
	{
		addenda2 = value;
	}

	public void d(boolean value)
	{
		addenda5 = value;
	}
}
