package com.milerel.kclientlibv40;

/**
 * The context an action runs in (ActionParams.callback): the record a server command carries
 * (key, detail, extra, text and its columns), its task variables TVAR(0..99), the global
 * variables it reads VAR(...), the sub-project prefix of its tables, the error state the
 * action reports into, the row count of the last query and the choice a dialog returned.
 * Page events run with no context (null).
 */
public class DataRecord
	{
	String key;
	String detail;
	String extra;
	String text;
	String[] columnNames;
	int[] columnTypes;

	/** Task variables TVAR(n) and whether each is quoted when put into an expression. */
	String[] taskValues;
	boolean[] taskQuoted;

	/** Global variables VAR(n) as this context sees them: the shared ones unless replaced. */
	String[] varValues;
	boolean[] varQuoted;

	/** Prefix of the MF* tables of the sub-project the action belongs to. */
	String subProjectPrefix;

	/** Error state of the action. */
	DataCursor cursor;

	/** Row count of the last query the action ran. */
	DbQuery queryInfo;

	/** Value a dialog of the action returns (choice number, 0 when cancelled). */
	IntHolder flag;

	DataRecord()
		{
		key = null;
		detail = null;
		extra = null;
		text = "";
		columnNames = null;
		columnTypes = null;
		taskValues = new String[100];
		taskQuoted = new boolean[100];
		for (int i = 0; i < 100; i++)
			{
			taskValues[i] = "";
			taskQuoted[i] = true;
			}
		varValues = CDadosCarregados.varValues;
		varQuoted = CDadosCarregados.varQuoted;
		subProjectPrefix = "";
		cursor = new DataCursor();
		queryInfo = new DbQuery();
		flag = new IntHolder(0);
		}
	}
