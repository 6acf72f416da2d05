package com.milerel.kclientlibv40;

/** Kind of database an MFODB row describes (ODBTYP 2 OLEDB, 3 SQLite, any other ODBC). */
enum DbType
	{
	ODBC,
	OLEDB,
	SQLITE
	}
