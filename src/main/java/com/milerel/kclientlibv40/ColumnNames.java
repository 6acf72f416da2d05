package com.milerel.kclientlibv40;

/** Output holder for the column names CDadosCarregados.parseColumns reads from a text. */
class ColumnNames
	{
	String[] values;

	ColumnNames(String[] values)
		{ this.values = values; }
	}
