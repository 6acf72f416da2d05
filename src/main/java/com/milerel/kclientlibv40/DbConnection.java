/*
 * Loads connection settings for a table or stored procedure from the project database (MFTAB,
 * MFODB, MFSYN, MFSPH). It decides whether queries go to the local data database or to a remote
 * one reached through a relaying server, then forwards SQL and cursor navigation to that side. A
 * caller first runs loadOdbcConfig or loadStoredProcConfig, which fill the driver, credential and
 * comm fields. With connectNow false, connected is still set, so the first execute opens the
 * connection lazily through connect(). Every navigation method reads the same shared state:
 * localQuery when isLocal, remoteHandle otherwise.
 */
package com.milerel.kclientlibv40;

/**
 * Runs SQL either on a local statement over CDadosCarregados.dataDb or through a handle in
 * CDadosCarregados.remoteDatabases, chosen by isLocal. Failures set errorCode and errorMessage and
 * return false.
 */
public class DbConnection
{
	/**
	 * Reset to ODBC before each configuration read and left as ODBC when no row is found;
	 * otherwise ODBTYP 2 selects OLEDB, 3 selects SQLITE and any other value ODBC.
	 */
	public DbType driver;

	/**
	 * Holds the decrypted SYNMPW value, passed as is to remoteDatabases.connect.
	 */
	String commPassword;
	boolean commEncrypted;
	/**
	 * Kept as the strings read from MFSYN and converted with Utils.toInt only when handed to
	 * remoteDatabases.connect.
	 */
	String commWaitTime, commRetries, commTimeout, commPort, commServer;
	/** SYNUSR and SYNPWD of the relaying server, which the session logs in with. */
	String commUser = "", commUserPassword = "";
	/**
	 * Set from ODBLTM and ODBRTM equal to "1" and used only as arguments of the remote connect.
	 */
	boolean leftTrim, rightTrim;
	public int oleDbProvider, port;
	public String odbcDsn = "", databaseName = "", userName = "", password = "", oleDbServer = "", connectionString = "";
	/**
	 * Selects the side every query and navigation method uses; true by default and whenever no
	 * configuration row applies.
	 */
	boolean isLocal = true;
	boolean useAltQuery = true;
	boolean noLogin = false;
	/**
	 * Filled only for a local SQLite configuration (ODBPTH) and reused by connect() when the
	 * database has to be attached again.
	 */
	String sqlitePath;
	/**
	 * Ends with a dot whenever it is not empty, e.g. "dbo" becomes "dbo."; for local SQLite it is
	 * the attached database name plus a dot.
	 */
	String schemaPrefix = "";
	String storedProcName;
	/**
	 * -1 means no open remote handle; disconnect and a failed remote execute both put it back to
	 * -1.
	 */
	int remoteHandle = -1;
	int errorCode;
	String errorMessage;
	/**
	 * Shared by every remote getColumn call and cleared before each read.
	 */
	private StringHolder valueBuffer = new StringHolder("");
	/**
	 * Open cursor on CDadosCarregados.dataDb while local, null after disconnect.
	 */
	DbCursor localQuery = null;
	/**
	 * Set true only by a successful configuration load; disconnect does not clear it, which lets
	 * execute reconnect on demand.
	 */
	boolean connected = false;

	/**
	 * Releases the remote handle and local cursor when the object is collected; super.finalize
	 * runs even if disconnect throws.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			disconnect();
		}
		finally
		{
			super.finalize();
		}
	}

	// Looks for the table in the schemas listed in CDadosCarregados.extraSchemas
	// when it is not found in the default one.
	static String findSchemaPrefix(String tableOid)
	{
		String result = "";
		if (CDadosCarregados.extraSchemas.length() == 0)
		{
			return result;
		}
		DbCursor sql = new DbCursor(CDadosCarregados.projectDb);
		if (!sql.execute("Select TABTAB From MFTAB Where TABTAB='" + tableOid + "'"))
		{
			sql.close();
			return result;
		}
		// Searches the extra schemas only when the default MFTAB has no row, in listed order,
		// skipping empty tokens. E.g. extraSchemas "A;B" with the table only in B: the default and
		// A return no rows, B returns "B.". A query error or no match gives "".
		if (sql.getRowCount() <= 0)
		{
			Tokenizer tz = new Tokenizer(CDadosCarregados.extraSchemas, ";");
			while (tz.hasMoreTokens())
			{
				String prefix = tz.nextToken();
				if (prefix.length() > 0)
				{
					if (!sql.execute("Select TABTAB From " + prefix + "." +
						"MFTAB Where TABTAB='" + tableOid + "'"))
					{
						sql.close();
						return result;
					}
					if (sql.getRowCount() > 0)
					{
						sql.close();
						return prefix + ".";
					}
				}
			}
		}
		sql.close();
		return result;
	}

	/**
	 * Picks the MFODB row by odbcId when dbo is empty, otherwise through the table's TABIDP. An
	 * empty, "0" or "-1" odbcId with no dbo means the local data database with default settings.
	 * On success connected is set; with connectNow it also opens the local cursor, attaches the
	 * SQLite file or connects remotely.
	 */
	boolean loadOdbcConfig(String dbPrefix, String odbcId, String dbo,
		boolean connectNow)
	{
		String sql;

		// Releases any handle or cursor from an earlier configuration before the fields describing
		// it are overwritten.
		disconnect();
		DbCursor stmt = new DbCursor(CDadosCarregados.projectDb);
		if (dbo.length() == 0)
		{
			if (odbcId.equals("") || odbcId.equals("0") ||
				odbcId.equals("-1"))
			{
				sql = "";
			}
			else
			{
				sql = "Select ODBTYP, ODBODB, ODBDBN, ODBOUS, " +
					"ODBOPW, ODBOLP, ODBPRT, ODBCST, ODBNUM, " +
					"ODBLTM, ODBRTM, ODBUAQ, ODBNLO, ODBPRF, " +
					"ODBPTH From " + dbPrefix + "MFODB Where " +
					"ODBIDP = " + odbcId;
			}
		}
		else
		{
			// Without extra schemas a single MFTAB and MFODB join in dbPrefix is enough.
			if (CDadosCarregados.extraSchemas.length() == 0)
			{
				sql = "Select ODBTYP, ODBODB, ODBDBN, ODBOUS, " +
					"ODBOPW, ODBOLP, ODBPRT, ODBCST, ODBNUM, " +
					"ODBLTM, ODBRTM, ODBUAQ, ODBNLO, ODBPRF, " +
					"ODBPTH From " + dbPrefix + "MFTAB, " + dbPrefix + "MFODB Where TABTAB = '" +
					dbo + "' And " + "TABIDP = ODBIDP";
			}
			else
			{

				if (!stmt.execute("Select TABIDP From " + dbPrefix + "MFTAB " +
					"Where TABTAB = '" + dbo + "'"))
				{
					errorMessage = "Error reading ODBC configuration " +
						"from the database!\r\n" + stmt.lastError;
					errorCode = -401;
					stmt.close();
					return false;
				}

				stmt.moveFirst();
				boolean eof = stmt.isEof();
				// The table is missing from dbPrefix's MFTAB, so the join moves to the schema
				// findSchemaPrefix finds. dbPrefix is replaced here, so the MFSYN read below uses
				// that schema too; when no schema matches, the tables are unprefixed.
				if (eof)
				{
					dbPrefix = findSchemaPrefix(dbo);
					sql = "Select ODBTYP, ODBODB, ODBDBN, ODBOUS, " +
						"ODBOPW, ODBOLP, ODBPRT, ODBCST, " +
						"ODBNUM, ODBLTM, ODBRTM, ODBUAQ, " +
						"ODBNLO, ODBPRF, ODBPTH " +
						"From " + dbPrefix + "MFTAB, " +
						dbPrefix + "MFODB Where TABTAB = '" + dbo + "' " +
						"And TABIDP = ODBIDP";
				}
				else
				{
					sql = "Select ODBTYP, ODBODB, ODBDBN, " +
						"ODBOUS, ODBOPW, ODBOLP, ODBPRT, " +
						"ODBCST, ODBNUM, ODBLTM, ODBRTM, " +
						"ODBUAQ, ODBNLO, ODBPRF, ODBPTH From " +
						dbPrefix + "MFODB Where ODBIDP=" + stmt.getString(0);
				}
			}
		}
		driver = DbType.ODBC;
		// Empty sql is the no-id case: the local database with default flags and no configuration
		// row.
		if (sql.equals(""))
		{
			isLocal = true;
			useAltQuery = true;
			noLogin = false;
			schemaPrefix = "";
			stmt.close();
			if (connectNow)
			{
				localQuery = new DbCursor(CDadosCarregados.dataDb);
			}
			connected = true;
			return true;
		}
		if (!stmt.execute(sql))
		{
			errorMessage = "Error reading ODBC configuration from the " +
				"database!\r\n" + stmt.lastError;
			errorCode = -401;
			stmt.close();
			return false;
		}
		stmt.moveFirst();
		boolean eof = stmt.isEof();
		// With no MFODB row the else branch below falls back to local defaults instead of failing.
		if (!eof)
		{
			int dbType = Utils.toInt(stmt.getString(0));
			if (dbType == 2)
			{
				driver = DbType.OLEDB;
			}
			else if (dbType == 3)
			{
				driver = DbType.SQLITE;
			}
			else
			{
				driver = DbType.ODBC;
			}
			if (driver == DbType.OLEDB)
			{
				oleDbServer = stmt.getString(1);
				databaseName = stmt.getString(2);
				userName = stmt.getString(3);
				password = Utils.decrypt(stmt.getString(4), CDadosCarregados.dbKeySeed, true);
				oleDbProvider = Utils.toInt(stmt.getString(5));
				port = Utils.toInt(stmt.getString(6));
				connectionString = Utils.decrypt(stmt.getString(7), CDadosCarregados.dbKeySeed, true);
			}
			else if (driver == DbType.SQLITE)
			{
				databaseName = stmt.getString(2);
				password = Utils.decrypt(stmt.getString(4), CDadosCarregados.dbKeySeed, true);
			}
			else
			{
				odbcDsn = stmt.getString(1);
				databaseName = stmt.getString(2);
				userName = stmt.getString(3);
				password = Utils.decrypt(stmt.getString(4), CDadosCarregados.dbKeySeed, true);
			}
			// ODBNUM above zero marks a remote database and also selects the MFSYN row and the
			// login. E.g. ODBNUM 0 stays local; ODBNUM 5 reads SYNNUM = 5.
			isLocal = Utils.toInt(stmt.getString(8)) <= 0;
			leftTrim = stmt.getString(9).equals("1");
			rightTrim = stmt.getString(10).equals("1");
			useAltQuery = stmt.getString(11).equals("1");
			noLogin = stmt.getString(12).equals("1");
			schemaPrefix = stmt.getString(13);
			if (!schemaPrefix.equals(""))
			{
				schemaPrefix = schemaPrefix + ".";
			}
			if (!isLocal)
			{
				DbCursor stmt2 = new DbCursor(CDadosCarregados.projectDb);
				if (!stmt2.execute("Select SYNSRV, SYNPRT, SYNTMO, " +
					"SYNTNT, SYNTMW, SYNMPW, SYNENC From " +
					dbPrefix + "MFSYN Where SYNNUM = " + stmt.getString(8)))
				{
					errorMessage = "Error reading communication " +
						"parameters from the project!\r\n" + stmt2.lastError;
					errorCode = -403;
					stmt2.close();
					stmt.close();
					return false;
				}
				// moveFirst returns false when no MFSYN row exists, which becomes error -404.
				eof = !stmt2.moveFirst();
				if (!eof)
				{
					commServer = stmt2.getString(0);
					commPort = stmt2.getString(1);
					commTimeout = stmt2.getString(2);
					commRetries = stmt2.getString(3);
					commWaitTime = stmt2.getString(4);
					commPassword = Utils.decrypt(stmt2.getString(5), CDadosCarregados.dbKeySeed, true);
					commEncrypted = Utils.toInt(stmt2.getString(6)) == 1;
					// The login result holds the relaying server's user at index 0 and its
					// password at index 1.
					String[] login = SyncSession.login(CDadosCarregados.projectDb, dbPrefix, stmt.getString(8));
					commUser = login[0];
					commUserPassword = login[1];
					stmt2.close();
				}
				else
				{
					errorMessage = "Error reading communication " +
						"parameters from the project!\r\n" +
						"Settings not found!";
					errorCode = -404;
					stmt2.close();
					stmt.close();
					return false;
				}
				if (connectNow)
				{
					int rv;

					StringHolder sbErr = new StringHolder("");
					IntHolder ixDb = new IntHolder(0);
					rv = CDadosCarregados.remoteDatabases.connect(ixDb, Utils.toInt(commPort), commServer,
						Utils.toInt(commTimeout), Utils.toInt(commRetries),
						Utils.toInt(commWaitTime), commPassword, commEncrypted, commUser, commUserPassword,
						Utils.toInt(CDadosCarregados.connectOption), CDadosCarregados.connectSettings,
						driver, odbcDsn, databaseName, userName, password, oleDbProvider, oleDbServer, port, connectionString,
						leftTrim, rightTrim, sbErr, CDadosCarregados.connectContext);
					remoteHandle = ixDb.value;
					if (rv != 0)
					{
						errorMessage = "Error connecting to remote " +
							"database!\r\n" + sbErr.value;
						errorCode = -201;
						stmt.close();
						return false;
					}
				}
			}
			else
			{
				// A local configuration forces useAltQuery true and noLogin false, ignoring the
				// stored ODBUAQ and ODBNLO values.
				useAltQuery = true;
				noLogin = false;
				if (driver == DbType.SQLITE)
				{
					sqlitePath = stmt.getString(14);
					// For local SQLite, tables are reached through the attached database's name.
					// The file is attached only if that name is not attached yet, and
					// attachDatabase reports failure as a non-empty message.
					schemaPrefix = databaseName + ".";
					if (connectNow && !CDadosCarregados.isDatabaseAttached(databaseName))
					{
						String result = CDadosCarregados.attachDatabase(databaseName, sqlitePath,
							password);
						if (!result.equals(""))
						{
							errorMessage = "Error connecting to SQLite " +
								"Database\r\n" + result;
							errorCode = -101;
							stmt.close();
							return false;
						}
					}
				}
				else
				{
					schemaPrefix = "";
				}
			}
		}
		else
		{
			// No configuration row: treated as local, with DSN and credentials cleared.
			isLocal = true;
			odbcDsn = "";
			userName = "";
			password = "";
			useAltQuery = true;
			noLogin = false;
			schemaPrefix = "";
		}
		// The remote connection was already opened above; only the local cursor is still left to
		// create here.
		if (connectNow && isLocal)
		{
			localQuery = new DbCursor(CDadosCarregados.dataDb);
		}
		connected = true;
		stmt.close();
		return true;
	}

	/**
	 * Reopens from fields a configuration load already filled, so it needs one of those calls
	 * first. For local SQLite it attaches the database again if needed; failures give -101 locally
	 * and -201 remotely.
	 */
	boolean connect()
	{
		disconnect();
		if (isLocal)
		{
			localQuery = new DbCursor(CDadosCarregados.dataDb);
			if (driver == DbType.SQLITE && !CDadosCarregados.isDatabaseAttached(databaseName))
			{
				String result = CDadosCarregados.attachDatabase(databaseName, sqlitePath, password);
				if (!result.equals(""))
				{
					errorMessage = "Error connecting to SQLite " +
						"Database\r\n" + result;
					errorCode = -101;
					return false;
				}
			}
		}
		else
		{
			int rv;

			StringHolder sbErr = new StringHolder("");
			IntHolder ixDb = new IntHolder(0);
			rv = CDadosCarregados.remoteDatabases.connect(ixDb, Utils.toInt(commPort), commServer,
				Utils.toInt(commTimeout), Utils.toInt(commRetries), Utils.toInt(commWaitTime),
				commPassword, commEncrypted, commUser, commUserPassword, Utils.toInt(CDadosCarregados.connectOption), CDadosCarregados.connectSettings,
				driver, odbcDsn, databaseName, userName, password, oleDbProvider, oleDbServer, port, connectionString, leftTrim, rightTrim,
				sbErr, CDadosCarregados.connectContext);
			remoteHandle = ixDb.value;
			if (rv != 0)
			{
				errorMessage = "Error connecting to remote database!\r\n" +
					sbErr.value;
				errorCode = -201;
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads ODBC and relaying-server settings in one join of MFSPH, MFODB and MFSYN on ODBNUM =
	 * SYNNUM, without the extra-schema search. A missing row is error -410.
	 */
	boolean loadStoredProcConfig(String dbPrefix, String dbsId,
		boolean connectNow)
	{
		final String sql = "Select ODBTYP, ODBODB, ODBDBN, " +
			"ODBOUS, ODBOPW, ODBOLP, ODBPRT, ODBCST, " +
			"ODBNUM, ODBLTM, ODBRTM, ODBUAQ, " +
			"ODBNLO, ODBPRF, SPHNOM, SYNSRV, SYNPRT, " +
			"SYNTMO, SYNTNT, SYNTMW, SYNMPW, SYNENC " +
			"From " + dbPrefix + "MFSPH, " +
			dbPrefix + "MFODB, " + dbPrefix + "MFSYN " +
			"Where SPHIDS = " + dbsId + " And " +
			"SPHIDP = ODBIDP And ODBNUM = SYNNUM";

		disconnect();
		DbCursor stmt = new DbCursor(CDadosCarregados.projectDb);
		if (!stmt.execute(sql))
		{
			errorMessage = "Error reading ODBC configuration " +
				"from the database!\r\n" + stmt.lastError;
			errorCode = -410;
			stmt.close();
			return false;
		}
		stmt.moveFirst();
		boolean eof = stmt.isEof();
		driver = DbType.ODBC;
		if (!eof)
		{
			int dbType = Utils.toInt(stmt.getString(0));
			if (dbType == 2)
			{
				driver = DbType.OLEDB;
			}
			else if (dbType == 3)
			{
				driver = DbType.SQLITE;
			}
			else
			{
				driver = DbType.ODBC;
			}
			if (driver == DbType.OLEDB)
			{
				oleDbServer = stmt.getString(1);
				databaseName = stmt.getString(2);
				userName = stmt.getString(3);
				password = Utils.decrypt(stmt.getString(4), CDadosCarregados.dbKeySeed, true);
				oleDbProvider = Utils.toInt(stmt.getString(5));
				port = Utils.toInt(stmt.getString(6));
				connectionString = Utils.decrypt(stmt.getString(7), CDadosCarregados.dbKeySeed, true);
			}
			else if (driver == DbType.SQLITE)
			{
				databaseName = stmt.getString(2);
				password = Utils.decrypt(stmt.getString(4), CDadosCarregados.dbKeySeed, true);
			}
			else
			{
				odbcDsn = stmt.getString(1);
				databaseName = stmt.getString(2);
				userName = stmt.getString(3);
				password = Utils.decrypt(stmt.getString(4), CDadosCarregados.dbKeySeed, true);
			}
			// A stored procedure configuration is always remote, whatever ODBNUM holds; ODBNUM is
			// still passed to the login lookup.
			isLocal = false;
			leftTrim = stmt.getString(9).equals("1");
			rightTrim = stmt.getString(10).equals("1");
			useAltQuery = stmt.getString(11).equals("1");
			noLogin = stmt.getString(12).equals("1");
			schemaPrefix = stmt.getString(13);
			if (!schemaPrefix.equals(""))
			{
				schemaPrefix = schemaPrefix + ".";
			}
			storedProcName = stmt.getString(14);
			commServer = stmt.getString(15);
			commPort = stmt.getString(16);
			commTimeout = stmt.getString(17);
			commRetries = stmt.getString(18);
			commWaitTime = stmt.getString(19);
			commPassword = Utils.decrypt(stmt.getString(20), CDadosCarregados.dbKeySeed, true);
			commEncrypted = Utils.toInt(stmt.getString(21)) == 1;
			String[] login = SyncSession.login(CDadosCarregados.projectDb, dbPrefix, stmt.getString(8));
			commUser = login[0];
			commUserPassword = login[1];
			if (connectNow)
			{
				int rv;

				StringHolder sbErr = new StringHolder("");
				IntHolder ixDb = new IntHolder(0);
				rv = CDadosCarregados.remoteDatabases.connect(ixDb, Utils.toInt(commPort), commServer,
					Utils.toInt(commTimeout), Utils.toInt(commRetries),
					Utils.toInt(commWaitTime), commPassword, commEncrypted, commUser, commUserPassword,
					Utils.toInt(CDadosCarregados.connectOption), CDadosCarregados.connectSettings,
					driver, odbcDsn, databaseName, userName, password, oleDbProvider, oleDbServer, port, connectionString,
					leftTrim, rightTrim, sbErr, CDadosCarregados.connectContext);
				remoteHandle = ixDb.value;
				if (rv != 0)
				{
					errorMessage = "Error connecting to remote " +
						"database!\r\n" + sbErr.value;
					errorCode = -201;
					stmt.close();
					return false;
				}
			}
		}
		else
		{
			errorMessage = "Stored Procedure configuration not " +
				"found or invalid!";
			errorCode = -410;
			stmt.close();
			return false;
		}
		connected = true;
		stmt.close();
		return true;
	}

	/**
	 * Can be called repeatedly; it leaves connected and every configuration field as they are, so
	 * connect() can reopen later.
	 */
	void disconnect()
	{
		if (remoteHandle >= 0)
		{
			CDadosCarregados.remoteDatabases.close(remoteHandle);
			remoteHandle = -1;
		}
		if (localQuery != null)
		{
			localQuery.close();
			localQuery = null;
		}
	}

	/**
	 * Opens the connection on demand when a configuration was loaded but the cursor or handle is
	 * closed.
	 */
	boolean execute(String sql)
	{
		if (isLocal)
		{
			if (localQuery == null)
			{
				if (!connected)
				{
					errorMessage = "Not connected to local database!";
					errorCode = -101;
					return false;
				}
				if (!connect())
				{
					return false;
				}
			}
			if (!localQuery.execute(sql))
			{
				errorMessage = "Error executing an SQL query!\r\n" + localQuery.lastError;
				errorCode = -103;
				return false;
			}
		}
		else
		{
			int rv;

			if (remoteHandle < 0)
			{
				if (!connected)
				{
					errorMessage = "Not connected to remote database!";
					errorCode = -201;
					return false;
				}
				if (!connect())
				{
					return false;
				}
			}
			rv = CDadosCarregados.remoteDatabases.execute(remoteHandle, sql);
			// A negative result is a connection error (-201) and a positive one a query error
			// (-202); both close the handle so the next execute reconnects, and 0 is success.
			if (rv < 0)
			{
				StringHolder sbErr = new StringHolder("");
				// The error text is read before the handle is closed below, since the handle is
				// gone afterwards.
				CDadosCarregados.remoteDatabases.getLastError(remoteHandle, sbErr);
				errorMessage = "Error connecting to remote " +
					"database!\r\n" + sbErr.value;
				errorCode = -201;
				CDadosCarregados.remoteDatabases.close(remoteHandle);
				remoteHandle = -1;
				return false;
			}
			else if (rv > 0)
			{
				StringHolder sbErr = new StringHolder("");
				CDadosCarregados.remoteDatabases.getLastError(remoteHandle, sbErr);
				errorMessage = "Error executing an SQL query in a remote " +
					"database!\r\n" + sbErr.value;
				errorCode = -202;
				CDadosCarregados.remoteDatabases.close(remoteHandle);
				remoteHandle = -1;
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns "" when nothing is open. On the remote side the buffer is cleared first, so a read
	 * that writes nothing yields "" and not the previous column's value.
	 */
	String getColumn(int ix)
	{
		String result;
		if (isLocal)
		{
			if (localQuery == null)
			{
				result = "";
			}
			else
			{
				result = localQuery.getString(ix);
			}
		}
		else
		{
			if (remoteHandle < 0)
			{
				result = "";
			}
			else
			{
				valueBuffer.value = "";
				CDadosCarregados.remoteDatabases.getColumn(remoteHandle, ix, valueBuffer);
				result = valueBuffer.value;
			}
		}
		return result;
	}

	/**
	 * Returns 0 when nothing is open on the active side.
	 */
	int getRowCount()
	{
		int result;
		if (isLocal)
		{
			if (localQuery == null)
			{
				result = 0;
			}
			else
			{
				result = localQuery.getRowCount();
			}
		}
		else
		{
			if (remoteHandle < 0)
			{
				result = 0;
			}
			else
			{
				result = CDadosCarregados.remoteDatabases.getRowCount(remoteHandle);
			}
		}
		return result;
	}

	int getFieldCount()
	{
		int result;
		if (isLocal)
		{
			if (localQuery == null)
			{
				result = 0;
			}
			else
			{
				result = localQuery.getColumnCount();
			}
		}
		else
		{
			if (remoteHandle < 0)
			{
				result = 0;
			}
			else
			{
				result = CDadosCarregados.remoteDatabases.getFieldCount(remoteHandle);
			}
		}
		return result;
	}

	/**
	 * Returns the local DbCursor or the object remoteDatabases gives for the handle, so the type
	 * depends on isLocal; null when nothing is open.
	 */
	Object getCursor()
	{
		Object result;
		if (isLocal)
		{
			if (localQuery == null)
			{
				result = null;
			}
			else
			{
				result = localQuery;
			}
		}
		else
		{
			if (remoteHandle < 0)
			{
				result = null;
			}
			else
			{
				result = CDadosCarregados.remoteDatabases.getCursor(remoteHandle);
			}
		}
		return result;
	}

	boolean moveFirst()
	{
		boolean result;
		if (isLocal)
		{
			if (localQuery == null)
			{
				result = false;
			}
			else
			{
				result = localQuery.moveFirst();
			}
		}
		else
		{
			if (remoteHandle < 0)
			{
				result = false;
			}
			else
			{
				result = CDadosCarregados.remoteDatabases.moveFirst(remoteHandle);
			}
		}
		return result;
	}

	boolean moveNext()
	{
		boolean result;
		if (isLocal)
		{
			if (localQuery == null)
			{
				result = false;
			}
			else
			{
				result = localQuery.moveNext();
			}
		}
		else
		{
			if (remoteHandle < 0)
			{
				result = false;
			}
			else
			{
				result = CDadosCarregados.remoteDatabases.moveNext(remoteHandle);
			}
		}
		return result;
	}

	/**
	 * Reports true when nothing is open, so a loop over the rows ends at once.
	 */
	boolean isEof()
	{
		boolean result;
		if (isLocal)
		{
			if (localQuery == null)
			{
				result = true;
			}
			else
			{
				result = localQuery.isEof();
			}
		}
		else
		{
			if (remoteHandle < 0)
			{
				result = true;
			}
			else
			{
				result = CDadosCarregados.remoteDatabases.isEof(remoteHandle);
			}
		}
		return result;
	}

	// Named transactions map to savepoints on the local database.
	boolean beginTransaction(String tranId)
	{
		if (tranId.equals(""))
		{
			return execute("Begin Transaction");
		}
		else if (isLocal)
		{
			return execute("Savepoint \"" + tranId + "\"");
		}
		else
		{
			return execute("Begin Transaction " + tranId);
		}
	}

	boolean commitTransaction(String tranId)
	{
		if (tranId.equals(""))
		{
			return execute("Commit Transaction");
		}
		else if (isLocal)
		{
			return execute("Release Savepoint \"" + tranId + "\"");
		}
		else
		{
			return execute("Commit Transaction " + tranId);
		}
	}

	boolean rollbackTransaction(String tranId)
	{
		if (tranId.equals(""))
		{
			return execute("Rollback Transaction");
		}
		else if (isLocal)
		{
			// Rolling back to a savepoint keeps it open, so it is released afterwards; if the
			// rollback fails, the release is skipped.
			if (!execute("Rollback To Savepoint \"" + tranId + "\""))
			{
				return false;
			}
			return execute("Release Savepoint \"" + tranId + "\"");
		}
		else
		{
			return execute("Rollback Transaction " + tranId);
		}
	}
}
