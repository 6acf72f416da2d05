package com.milerel.kclientlibv40;

import android.app.Activity;

public class CMyFormDlg extends Activity {

	static final String fieldDelimiter = CDadosCarregados.fieldSeparator;
	static final String valueDelimiter = CDadosCarregados.valueSeparator;

	boolean auxFlag;
	boolean hasVScroll;
	boolean fixedSize;
	int backgroundOffsetX;

	SqlExpressionBuilder helper;
	CMyFormDlg parentForm;
	PageControlsLoader controlList;
	Runnable pendingAction;
	volatile DataCursor currentRunState;

	boolean isDirty;
	int tableCount;
	FormMenuItem[] menuItems;

	// Sets the text of a control given as CURRENTCTRL, DYN_CTRL(name) or CTRL(id)
	void setControlValue(ActionParams params, int value)
	{
		int id;
		String ctrlName = "", result;
		Tokenizer tok = new Tokenizer(getItemText(params), fieldDelimiter);

		ctrlName = tok.nextToken();
		result = tok.nextToken();

		if (ctrlName.equalsIgnoreCase("CURRENTCTRL"))
			ctrlName = "CTRL("+Utils.intToStr(value)+")";
		else if (Utils.left(ctrlName, 8).equalsIgnoreCase("DYN_CTRL"))
		{
			ctrlName = formatValue(Utils.mid(ctrlName, 9, ctrlName.length()-10), getItemData(params));
			value = controlList.indexOfControl(ctrlName);
			if (value < 0)
			{
				CDadosCarregados.reportError(getItemStyle(params), -17, "Control \""+ctrlName+"\"not found!", "1.1884", params.code);
				return;
			}
			ctrlName = "CTRL("+Utils.intToStr(value)+")";
		}

		id = Utils.toInt(Utils.unwrap("CTRL(", ctrlName, ")"));
		result = formatValue(result, getItemData(params));
		ControlBase[] controls = controlList.controls;
		for (int i=0, n=controlList.controlCount; i<n; ++i)
		{
			if (controls[i].objectId == id)
			{
				controls[i].tooltip = result;
				CDadosCarregados.reportSuccess(getItemStyle(params));
				return;
			}
		}
		CDadosCarregados.reportError(getItemStyle(params), -17, "Control \""+ctrlName+"\"not found!", "1.1446", params.code);
	}


	// This function builds the strings to insert/update/delete the record from the controls linked to the table
	boolean buildFieldClauses(String schema, String table, boolean isLocal,
			DbType driver, boolean useAltQuery, StringHolder columnsOut,
			StringHolder valuesOut, StringHolder setOut, StringHolder whereOut, IntHolder fieldCount,
			IntHolder keyCount, ActionParams params)
	{
		int flag;
		String t, t_mask = "", SchemaInf;
		int i, n;
		ControlBase[] v;
		DbCursor TBC = new DbCursor(CDadosCarregados.mainDb);

		fieldCount.value = 0;
		keyCount.value = 0;
		if (columnsOut != null)
			columnsOut.value = "";
		if (valuesOut != null)
			valuesOut.value = "";
		if (setOut != null)
			setOut.value = "";
		if (whereOut != null)
			whereOut.value = "";

		if (!isLocal || driver == DbType.SQLITE)
		{
			if (columnsOut != null)
			{
				if (useAltQuery)
					columnsOut.value = "Insert Into "+schema+"\""+table+"\" (";
				else
					columnsOut.value = "Insert Into "+schema+table+" (";
			}
			if (valuesOut != null)
				valuesOut.value = " Values(";
			if (setOut != null)
			{
				if (useAltQuery)
					setOut.value = "Update "+schema+"\""+table+"\" Set ";
				else
					setOut.value = "Update "+schema+table+" Set ";
			}
		}
		else
		{
			if (columnsOut != null)
				columnsOut.value = "Insert Into "+schema+"\""+table+"\" (M_SYN";
			if (valuesOut != null)
				valuesOut.value = " Values('N'";
			if (setOut != null)
				setOut.value = "Update "+schema+"\""+table+"\" Set M_SYN = 'N'";
		}

		SchemaInf = DbConnection.findSchemaPrefix(table);

		v = controlList.controls;
		for (i=0, n=controlList.controlCount; i<n; ++i)
		{
			if (v[i].valueFormat.equalsIgnoreCase(table) && (!v[i].placeholder.equals("")))
			{
				if (!TBC.open("Select TBCTYP, TBCKEY, TBCIMK From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCCOL = '"+v[i].placeholder+"'"))
				{
					CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.14", getItemId(params));
					TBC.close();
					return false;
				}
				TBC.moveFirst(); // MoveFirst
				if (TBC.isEof()) // EOF
				{
					CDadosCarregados.reportError(getItemStyle(params), -409, "There is no field "+v[i].placeholder+" on the table "+table, "1.16", getItemId(params));
					return false;
				}

				if (!isLocal || driver == DbType.SQLITE)
				{
					if (fieldCount.value != 0)
					{
						if (columnsOut != null)
							columnsOut.value += ", ";
						if (valuesOut != null)
							valuesOut.value += ", ";
						if (setOut != null)
							setOut.value += ", ";
					}
				}
				else
				{
					if (columnsOut != null)
						columnsOut.value += ", ";
					if (valuesOut != null)
						valuesOut.value += ", ";
					if (setOut != null)
						setOut.value += ", ";
				}

				if (useAltQuery)
				{
					if (columnsOut != null)
						columnsOut.value += "\""+v[i].placeholder+"\"";
					if (setOut != null)
						setOut.value += "\""+v[i].placeholder+"\" = ";
				}
				else
				{
					if (columnsOut != null)
						columnsOut.value += v[i].placeholder;
					if (setOut != null)
						setOut.value += v[i].placeholder+" = ";
				}

				flag = Utils.toInt(TBC.getString(0));
				if (flag != 1 && flag != 4 && flag != 5 && flag != 6)
				{
					// Numeric field: written without quotes
					t = v[i].getText2();
					if (t.equals(""))
						t = "0";
					else if (t.startsWith("."))
						t = "0"+t;
					if (valuesOut != null)
						valuesOut.value += t;
					if (setOut != null)
						setOut.value += t;

					if (TBC.getString(1).equals("1"))
					{
						if (whereOut != null)
						{
							if (keyCount.value != 0)
								whereOut.value += " And ";
							if (useAltQuery)
								whereOut.value += " \""+v[i].placeholder+"\" = "+t;
							else
								whereOut.value += " "+v[i].placeholder+" = "+t;
						}
						keyCount.value = keyCount.value + 1;
					}
				}
				else
				{
					t = v[i].quoteValue(false);
					if (t.equals("") && v[i].locked)
					{
						CDadosCarregados.reportError(getItemStyle(params), -302,
							"It is necessary to fill the control linked to the field "+v[i].placeholder+" of the table "+v[i].valueFormat, "1.15",
							getItemId(params));
						TBC.close();
						return false;
					}
					if (!isLocal)
					{
						// Apply the column's mask (TBCIMK) to the value
						t_mask = TBC.getString(2);
						if (flag == 4)
							t = Utils.maskDate(t, t_mask);
						else if (flag == 5)
							t = Utils.maskTime(t, t_mask);
						else if (flag == 6)
							t = Utils.maskDateTime(t, t_mask);
					}

					// A mask holding a function call, e.g. "...(...)", is written without quotes
					if (flag != 1 && (flag != 4 && flag != 5 && flag != 6 || !isLocal && t_mask.indexOf('(') >= 0 && t_mask.indexOf(')') >= 0))
					{
						if (valuesOut != null)
							valuesOut.value += t;
						if (setOut != null)
							setOut.value += t;
					}
					else
					{
						if (valuesOut != null)
							valuesOut.value += "'"+t+"'";
						if (setOut != null)
							setOut.value += "'"+t+"'";
					}

					if (TBC.getString(1).equals("1"))
					{
						if (whereOut != null)
						{
							if (keyCount.value != 0)
								whereOut.value += " And ";
							if (flag != 1 && (flag != 4 && flag != 5 && flag != 6 || !isLocal && t_mask.indexOf('(') >= 0 && t_mask.indexOf(')') >= 0))
							{
								if (useAltQuery)
									whereOut.value += " \""+v[i].placeholder+"\" = "+t;
								else
									whereOut.value += " "+v[i].placeholder+" = "+t;
							}
							else
							{
								if (useAltQuery)
									whereOut.value += " \""+v[i].placeholder+"\" = '"+t+"'";
								else
									whereOut.value += " "+v[i].placeholder+" = '"+t+"'";
							}
						}
						keyCount.value = keyCount.value + 1;
					}
				}
				fieldCount.value = fieldCount.value + 1;
			}
		}
		TBC.close();

		return true;
	}

	// Inserts the record, or updates it when a record with the same key already exists
	void saveNewRecord(ActionParams params)
	{
		String table = Utils.unwrap("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.mainDb);
		DbConnection DB = new DbConnection();
		StringHolder INSERT_VALUES = new StringHolder("");
		StringHolder INSERT_FIELDS = new StringHolder("");
		StringHolder UPDATE_SET = new StringHolder("");
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.84", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, INSERT_FIELDS, INSERT_VALUES, UPDATE_SET, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}
		if (fieldCount.value == 0)
		{
			CDadosCarregados.reportError(getItemStyle(params), -303, "There are no fields to insert on the table "+table, "1.102", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.open("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.517", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0))) //EOF
		{
			CDadosCarregados.reportError(getItemStyle(params), -7, "Primary key for table \""+table+"\" not specified!", "1.518", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		if (keyCount.value != 0)
		{
			if (!DB.execute(DB.useAltQuery?
					(DB.noLogin?"Select * From "+DB.schemaPrefix+"\""+table+"\"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+"\""+table+"\" Where "+UPDATE_WHERE.value) :
						(DB.noLogin?"Select * From "+DB.schemaPrefix+table+"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+table+" Where "+UPDATE_WHERE.value)
					))
			{
				CDadosCarregados.reportError(getItemStyle(params), -304, "Error reading the records from the table "+table+"\n"+DB.errorMessage, "1.103", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
			DB.hasRows();
			if (DB.isEof())
			{
				INSERT_VALUES.value += ")";
				INSERT_FIELDS.value += ")";
				if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
				{
					CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.104", params.code);
					TBC.close();
					DB.disconnect();
					return;
				}
			}
			else
			{
				if (!DB.execute(UPDATE_SET.value+" Where "+UPDATE_WHERE.value))
				{
					CDadosCarregados.reportError(getItemStyle(params), -309, "Error updating a record from the table "+table+"\n"+DB.errorMessage, "1.105", params.code);
					TBC.close();
					DB.disconnect();
					return;
				}
			}
		}
		else
		{
			INSERT_VALUES.value += ")";
			INSERT_FIELDS.value += ")";
			if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.106", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		DB.disconnect();

		for (i=0, n=tableCount; i<n && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].query.position;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveTo(menuItems[i].query, origCount))
				Utils.closeQuery(menuItems[i].query); // Esta linha fecha a query
		}

		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Inserts the record; fails when a record with the same key already exists
	void insertRecord(ActionParams params)
	{
		String table = Utils.unwrap("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.mainDb);
		DbConnection DB = new DbConnection();
		StringHolder INSERT_VALUES = new StringHolder("");
		StringHolder INSERT_FIELDS = new StringHolder("");
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.10", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, INSERT_FIELDS, INSERT_VALUES, null, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}
		if (fieldCount.value == 0)
		{
			CDadosCarregados.reportError(getItemStyle(params), -303, "There are no fields to insert on the table "+table, "1.28", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}

		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.open("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.523", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0)))//EOF
			keyCount.value = 0;

		if (keyCount.value != 0)
		{
			if (!DB.execute(DB.useAltQuery? 
					(DB.noLogin?"Select * From "+DB.schemaPrefix+"\""+table+"\"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+"\""+table+"\" Where "+UPDATE_WHERE.value) :
						(DB.noLogin?"Select * From "+DB.schemaPrefix+table+"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+table+" Where "+UPDATE_WHERE.value)
					))
			{
				CDadosCarregados.reportError(getItemStyle(params), -304, "Error reading the records from the table "+table+"\n"+DB.errorMessage, "1.29", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}

			DB.hasRows();
			if (DB.isEof())
			{
				INSERT_VALUES.value += ")";
				INSERT_FIELDS.value += ")";
				if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
				{
					CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.30", params.code);
					TBC.close();
					DB.disconnect();
					return;
				}
			}
			else 
			{
				CDadosCarregados.reportError(getItemStyle(params), -306, "It's not possible to insert a record in the table \""+table+"\". It would create duplicate records on primary key!", "1.31", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		else
		{
			INSERT_VALUES.value += ")";
			INSERT_FIELDS.value += ")";
			if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.32", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		DB.disconnect();

		for (i=0, n=tableCount; (i<n) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].query.position;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveTo(menuItems[i].query, origCount))
				Utils.closeQuery(menuItems[i].query); // Esta linha fecha a query
		}
		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Updates the record identified by the complete primary key
	void updateRecord(ActionParams params)
	{
		String table = Utils.unwrap("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.mainDb);
		DbConnection DB = new DbConnection();
		StringHolder UPDATE_SET = new StringHolder("");
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.59", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, null, null, UPDATE_SET, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}
		if (fieldCount.value == 0)
		{
			CDadosCarregados.reportError(getItemStyle(params), -303, "There are no fields to update on the table "+table, "1.77", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.open("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.519", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0))) //EOF
		{
			CDadosCarregados.reportError(getItemStyle(params), -7, "Primary key for table \""+table+"\" not specified!", "1.520", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		if (keyCount.value != 0)
		{
			if (!DB.execute(UPDATE_SET.value+" Where "+UPDATE_WHERE.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -309, "Error updating a record from the table "+table+"\n"+DB.errorMessage, "1.78", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		else
		{
			CDadosCarregados.reportError(getItemStyle(params), -308, "Not possible to update a record from the table \""+table+"\". No key found or incomplete key!", "1.79", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		DB.disconnect();

		for (i=0, n=tableCount; (i<n) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].query.position;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveTo(menuItems[i].query, origCount))
				Utils.closeQuery(menuItems[i].query); // Esta linha fecha a query
		}

		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Deletes the record identified by the complete primary key
	void deleteRecord(ActionParams params)
	{
		String table = Utils.unwrap("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.mainDb);
		DbConnection DB = new DbConnection();
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.39", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, null, null, null, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}

		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.open("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.521", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0))) //EOF
		{
			CDadosCarregados.reportError(getItemStyle(params), -7, "Primary key for table \""+table+"\" not specified!", "1.522", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		if (keyCount.value != 0)
		{
			if (!DB.execute(DB.useAltQuery?"Delete From "+DB.schemaPrefix+"\""+table+"\" Where "+UPDATE_WHERE.value:"Delete From "+DB.schemaPrefix+table+" Where "+UPDATE_WHERE.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -307, "Error deleting a record from the table "+table+"\n"+DB.errorMessage, "1.53", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		else
		{
			CDadosCarregados.reportError(getItemStyle(params), -308, "Not possible to delete a record from table \""+table+"\". Key not found or incomplete!", "1.54", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		DB.disconnect();
		for (i=0, n=tableCount; (i<n) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].query.position;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveTo(menuItems[i].query, origCount))
				Utils.closeQuery(menuItems[i].query); // Esta linha fecha a query
		}

		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Moves the table's query to its next record, running the query first if it isn't open
	void fetchNextRecord(ActionParams params)
	{
		int i;
		String table = Utils.unwrap("TBL(", getItemText(params), ")");

		for (i=0; (i<tableCount) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if ((i<tableCount) && (menuItems[i].isOpen || executeTableQuery(i, params)))
		{
			if (!Utils.moveNext(menuItems[i].query))
			{
				Utils.undoMove(menuItems[i].query);
				CDadosCarregados.reportError(getItemStyle(params), -301, "Record not found or reached end of records!", "1.3", params.code);
			}
			else
				CDadosCarregados.reportSuccess(getItemStyle(params));
		}
	}
}
