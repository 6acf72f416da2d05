package com.milerel.kclientlibv40;

/**
 * A table bound to the controls of a page, built by CMyFormDlg.loadOdbcControls from the MFODB
 * configuration of the table: where it lives (local, SQLite file, or an outside database reached
 * through a sync server), how its SQL is written (quoted identifiers, "(nolock)", schema prefix,
 * version "2.4" clauses), the query that reads it and the rows it read.
 */
class MenuItem
	{
	String tableName;
	DbType driver;
	/** Set when the table lives in an outside database. */
	boolean useOdbc;
	/** Identifiers are written in double quotes. */
	boolean useAltQuery;
	/** " (nolock)" follows the table name. */
	boolean noLogin;
	String schemaPrefix;
	String sqlitePath;

	String odbcDsn;
	String databaseName;
	String userName;
	String password;
	String oledbServer;
	int oledbProvider;
	int oledbPort;
	String oledbConnString;
	boolean ltmEnabled;
	boolean rtmEnabled;

	/** The sync server that relays an outside database. */
	String server;
	String port;
	String timeout;
	String retries;
	String waitTime;
	String remotePassword;
	boolean encrypted;
	/** SYNUSR and SYNPWD of that server. */
	String remoteUser = "";
	String remoteUserPassword = "";

	/** Base query (Select ... From table) and its version ("3.0", or "2.4" clauses). */
	String sql;
	String version;
	String sortClause;
	String filterClause;
	String groupClause;
	String havingClause;

	/** The filter and sort clauses with their expressions resolved for the last query. */
	String resolvedWhere;
	String resolvedOrder;

	/** The rows the last query read (the bound controls show its current row), and whether they are loaded. */
	DbQuery recordSet;
	boolean isOpen;

	MenuItem()
		{
		tableName = "";
		driver = DbType.ODBC;
		useOdbc = false;
		useAltQuery = true;
		noLogin = false;
		schemaPrefix = "";
		sqlitePath = "";
		odbcDsn = "";
		databaseName = "";
		userName = "";
		password = "";
		oledbServer = "";
		oledbConnString = "";
		server = "";
		port = "";
		timeout = "";
		retries = "";
		waitTime = "";
		remotePassword = "";
		sql = "";
		version = "3.0";
		sortClause = "";
		filterClause = "";
		groupClause = "";
		havingClause = "";
		resolvedWhere = "";
		resolvedOrder = "";
		recordSet = new DbQuery();
		isOpen = false;
		}
	}
