package com.milerel.kclientlibv40;

import java.util.ArrayList;

/**
 * SQL on outside databases (MFODB rows relayed by a sync server, ODBNUM > 0) through the sync
 * protocol of SyncSession: OPEN names the database and gives a server handle, SQL runs a
 * statement and returns its whole result, CLOSE releases the handle. Each connection made here
 * gets a local handle (an index); the result of the last statement stays here, read row by row
 * (moveFirst, moveNext, isEof, getColumn) or whole (getCursor: String[row][column], null for
 * SQL NULL). CDadosCarregados holds one instance under remoteDatabases (DbConnection) and
 * remoteDatabase (CMyFormDlg).
 */
public class RemoteDatabase
{
	static class Link
	{
		SyncSession session;
		String handle;
		boolean leftTrim, rightTrim;
		String[][] rows = new String[0][];
		int columns;
		int row;
		String error = "";
	}

	final ArrayList<Link> links = new ArrayList<Link>();

	/**
	 * Connects to the relay at server:port (timeout, attempts and wait time as SYNTMO, SYNTNT,
	 * SYNTMW; SYNMPW and SYNENC) and opens the database described by the MFODB fields. The query
	 * timeout (seconds, 0 for none) is applied by the server to each statement; the session logs
	 * in as the sync does (user and userPassword: SYNUSR, SYNPWD; CDadosCarregados.terminalId and
	 * productCode). leftTrim and
	 * rightTrim (ODBLTM, ODBRTM) trim the values read. Returns 0 with the handle set, or -1
	 * (handle -1) with error set. A lost connection is not reopened here (its server handle
	 * would be gone): DbConnection closes the handle and connects again. settings and context
	 * carry nothing the TCP relay needs.
	 */
	synchronized int connect(IntHolder handle, int port, String server, int timeout, int attempts, int waitTime,
							 String commPassword, boolean encrypted, String user, String userPassword, int queryTimeout, Object settings,
							 DbType driver, String dsn, String database, String dbUser, String dbPassword,
							 int provider, String dbServer, int dbPort, String connectionString, boolean leftTrim,
							 boolean rightTrim, StringHolder error, Object context)
	{
		Link l = new Link();
		l.session = new SyncSession(null, 3, port, server, "", timeout, attempts, waitTime, 0, "", 0, 0, "",
				"", "", CDadosCarregados.productCode, Utils.toInt(CDadosCarregados.terminalId),
				CDadosCarregados.versionInfo.replace(' ', '_'), CDadosCarregados.screenHeight,
				CDadosCarregados.screenWidth, false, commPassword, encrypted);
		l.session.user = user;
		l.session.password = userPassword;
		l.leftTrim = leftTrim;
		l.rightTrim = rightTrim;
		handle.value = -1;
		if (!l.session.open())
		{
			error.value = l.session.errorMessage;
			return -1;
		}
		byte[][] reply = l.session.call(SyncSession.fields("OPEN", String.valueOf(driver), dsn, database, dbUser,
				dbPassword, String.valueOf(provider), dbServer, String.valueOf(dbPort), connectionString,
				String.valueOf(queryTimeout)));
		if (reply == null)
		{
			error.value = l.session.errorMessage;
			l.session.close();
			return -1;
		}
		l.handle = SyncSession.text(reply[1]);
		links.add(l);
		handle.value = links.size() - 1;
		return 0;
	}

	/**
	 * Runs sql: 0 when done, a negative value when the connection failed, a positive one when
	 * the server refused the statement (getLastError tells why).
	 */
	synchronized int execute(int h, String sql)
	{
		Link l = link(h);
		if (l == null)
			return -1;
		byte[][] reply = l.session.call(SyncSession.fields("SQL", l.handle, sql));
		l.rows = new String[0][];
		l.columns = 0;
		l.row = 0;
		if (reply == null)
		{
			l.error = l.session.errorMessage;
			return l.session.connectionLost ? -1 : 1;
		}
		// Reply: "OK", column count, row count, then the values row by row.
		l.columns = Utils.toInt(SyncSession.text(reply[1]));
		l.rows = new String[Utils.toInt(SyncSession.text(reply[2]))][];
		int k = 3;
		for (int r = 0; r < l.rows.length; r++)
		{
			l.rows[r] = new String[l.columns];
			for (int c = 0; c < l.columns; c++)
			{
				String v = SyncSession.text(reply[k++]);
				if ((v != null) && l.leftTrim)
					v = v.replaceAll("^\\s+", "");
				if ((v != null) && l.rightTrim)
					v = v.replaceAll("\\s+$", "");
				l.rows[r][c] = v;
			}
		}
		return 0;
	}

	/** The name CMyFormDlg uses for execute. */
	int executeQuery(int h, String sql)
	{
		return execute(h, sql);
	}

	synchronized void getLastError(int h, StringHolder error)
	{
		Link l = link(h);
		error.value = (l == null) ? "Invalid remote database handle " + h + "!" : l.error;
	}

	/** The current row's column (SQL NULL reads as ""). */
	synchronized void getColumn(int h, int column, StringHolder value)
	{
		Link l = link(h);
		value.value = "";
		if ((l != null) && (l.row < l.rows.length) && (column >= 0) && (column < l.columns)
				&& (l.rows[l.row][column] != null))
			value.value = l.rows[l.row][column];
	}

	synchronized int getRowCount(int h)
	{
		Link l = link(h);
		return (l == null) ? 0 : l.rows.length;
	}

	synchronized int getFieldCount(int h)
	{
		Link l = link(h);
		return (l == null) ? 0 : l.columns;
	}

	/** The name CMyFormDlg uses for getFieldCount. */
	int getColumnCount(int h)
	{
		return getFieldCount(h);
	}

	/** The whole result, String[row][column]; it stays valid after close. */
	synchronized Object getCursor(int h)
	{
		Link l = link(h);
		return (l == null) ? null : l.rows;
	}

	/** The name CMyFormDlg uses for getCursor. */
	Object getResultData(int h)
	{
		return getCursor(h);
	}

	synchronized boolean moveFirst(int h)
	{
		Link l = link(h);
		if (l == null)
			return false;
		l.row = 0;
		return l.rows.length > 0;
	}

	synchronized boolean moveNext(int h)
	{
		Link l = link(h);
		if ((l == null) || (l.row >= l.rows.length))
			return false;
		l.row++;
		return l.row < l.rows.length;
	}

	synchronized boolean isEof(int h)
	{
		Link l = link(h);
		return (l == null) || (l.row >= l.rows.length);
	}

	/** Releases the server handle and the connection; the local handle becomes invalid. */
	synchronized void close(int h)
	{
		Link l = link(h);
		if (l == null)
			return;
		l.session.call(SyncSession.fields("CLOSE", l.handle));
		l.session.close();
		links.set(h, null);
	}

	/** The name CMyFormDlg uses for close. */
	void release(int h)
	{
		close(h);
	}

	private Link link(int h)
	{
		return ((h >= 0) && (h < links.size())) ? links.get(h) : null;
	}
}
