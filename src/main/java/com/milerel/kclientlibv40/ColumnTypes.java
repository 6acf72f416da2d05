package com.milerel.kclientlibv40;

/** Output holder for the column types CDadosCarregados.parseColumns reads from a text. */
class ColumnTypes
	{
	int[] values;

	ColumnTypes(int[] values)
		{ this.values = values; }
	}
