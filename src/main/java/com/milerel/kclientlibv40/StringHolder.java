package com.milerel.kclientlibv40;

/** A mutable String passed to a method that sets it as an output value. */
public class StringHolder
{
	public String value;

	public StringHolder( String value )
	{
		this.value = value;
	}
}
