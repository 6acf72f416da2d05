package com.milerel.kclientlibv40;

/** A mutable char passed to a method that sets it as an output value. */
public class CharHolder
{
	public char value;

	public CharHolder( char value )
	{
		this.value = value;
	}
}
