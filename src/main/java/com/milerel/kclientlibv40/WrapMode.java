package com.milerel.kclientlibv40;

/**
 * How an EditControl lays out text that is wider than the control: NONE scrolls horizontally,
 * WRAP breaks it into lines.
 */
public enum WrapMode
{
	NONE,
	WRAP
}
