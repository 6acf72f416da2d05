package com.milerel.kclientlibv40;

/** A mutable int passed to a method that sets it as an output value. */
public class IntHolder
{
	public int value;

	public IntHolder( int value )
	{
		this.value = value;
	}
}
