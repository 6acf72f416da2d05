package com.milerel.kclientlibv40;

/** A mutable int[] passed to a method that sets it as an output value. */
public class IntArrayHolder
{
	public int[] value;

	public IntArrayHolder( int[] value )
	{
		this.value = value;
	}
}
