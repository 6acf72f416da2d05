package com.milerel.kclientlibv40;

/**
 * The rows of a query bound to a table of the page (MenuItem.recordSet), or the row count of the
 * last query an action ran (DataRecord.queryInfo). data is the local DbCursor, or the rows of a
 * remote database when remote is set; currentRow is -1 before the first row.
 */
class DbQuery
	{
	Object data;
	boolean remote;
	int recordCount;
	int columnCount;
	int currentRow;

	DbQuery()
		{
		data = null;
		remote = false;
		recordCount = 0;
		columnCount = 0;
		currentRow = -1;
		}
	}
