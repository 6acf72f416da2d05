package com.milerel.kclientlibv40;

/**
 * The fetched row of a table bound to the page's controls (MenuItem.binding): value holds the
 * row's field texts, read one by one with Utils.formatIndexed(binding, n); index is the row
 * (-1: none), offset and length the span of value in use, flag set while the row comes from an
 * outside (ODBC) database.
 */
class FieldValue
	{
	int index;
	String value;
	int length;
	int offset;
	boolean flag;
	}
