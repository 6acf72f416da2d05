package com.milerel.kclientlibv40;

/** A mutable byte passed to a method that sets it as an output value. */
public class ByteHolder
{
	public byte value;

	public ByteHolder( byte value )
	{
		this.value = value;
	}
}
