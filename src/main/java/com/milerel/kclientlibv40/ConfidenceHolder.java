package com.milerel.kclientlibv40;

/** A mutable double passed to a method that sets it as an output value (a recognition confidence). */
public class ConfidenceHolder
{
	public double value;

	public ConfidenceHolder( double value )
	{
		this.value = value;
	}
}
