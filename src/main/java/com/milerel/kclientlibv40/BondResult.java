package com.milerel.kclientlibv40;

/**
 * A boolean that a task or a device call sets for the caller that handed it over (an error or
 * done flag, or whether a Bluetooth device is bonded).
 */
public class BondResult
{
	public volatile boolean value;

	public BondResult(boolean value)
	{
		this.value = value;
	}
}
