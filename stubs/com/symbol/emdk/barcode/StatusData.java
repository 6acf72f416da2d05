/*
 * Stand-in for StatusData of Zebra's EMDK for Android, which no registry serves: a state change
 * of the scanner. Only the members the project uses.
 */
package com.symbol.emdk.barcode;

public class StatusData
{
	public enum ScannerStates
	{
		IDLE, WAITING, SCANNING, DISABLED
	}

	private final ScannerStates state;

	public StatusData(ScannerStates state)
	{
		this.state = state;
	}

	public ScannerStates getState()
	{
		return state;
	}
}
