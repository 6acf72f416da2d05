package com.milerel.kclientlibv40;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * CSincronizarDlg's work on the files of a run. sync() talks to the sync server: the files of
 * ToPC/ go to it, then the packages (.KZP) and data files (.KDF) it holds come to ToPDA/.
 * createTables builds or completes the data tables of a project's KDB from the project's table
 * definitions (MFTAB, MFTBC), importData loads the waiting .KDF file into them, and close removes
 * the files a package's processing used up (CDadosCarregados.projectFile and dataFile).
 * markLinked records the folder each imported project lives in.
 *
 * A .KDF data file is text (read by TextFileReader: UTF-16 or UTF-8 after a byte order mark,
 * otherwise a character a byte), one record per line (a CR before the LF is dropped, blank lines
 * are skipped). A line "[TABLE]" starts the data of the project table TABLE, whose rows it
 * replaces; the next line holds its column names, separated by TAB; every following line up to
 * the next "[...]" line is one row, its values separated by TAB in that column order. A value
 * "\N" is NULL; in values "\t", "\n", "\r" stand for TAB, LF and CR, and a backslash before any
 * other character stands for that character (so a row starting with "[" is written "\[").
 */
public class ServerSync
{
	final CSincronizarDlg dlg;
	/**
	 * The run's progress, shown in a dialog of the context: the ShowProgressTask classes create it
	 * and the DismissProgressTask classes close it on the dialog's thread, SetProgressMessageTask1
	 * writes statusText and detailText into it and SetProgressValueTask moves its bar.
	 */
	final Context context;
	ProgressDialog2 progressDialog;
	String statusText = "";
	String detailText = "";
	/** Set when the server sync failed or one of its transfers did. */
	boolean failed = false;
	/** The data file importData loaded last; close deletes the data file only when loaded. */
	String loadedDataFile = "";

	ServerSync(CSincronizarDlg dlg)
	{
		this.dlg = dlg;
		this.context = dlg;
	}

	/** Shows status and detail in the progress dialog, the bar at value (-1 hides it). */
	void progress(String status, String detail, int value)
	{
		statusText = status;
		detailText = detail;
		Utils.runOnHandler(false, dlg.handler, new SetProgressMessageTask1(this));
		Utils.runOnHandler(false, dlg.handler, new SetProgressValueTask(this, value));
	}

	/**
	 * Connects with the dialog's server settings (MFSYN), sends the files of ToPC/ (each deleted
	 * once sent) and fetches every file the server lists into the dialog's folder (ToPDA/).
	 */
	boolean sync()
	{
		String toPc = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\ToPC\\");
		SyncSession session = new SyncSession(dlg, Utils.toInt(dlg.syncIp), Utils.toInt(dlg.syncPort),
				dlg.syncSrv, dlg.syncTel, Utils.toInt(dlg.syncTmo), Utils.toInt(dlg.syncTnt),
				Utils.toInt(dlg.syncTmw), Utils.toInt(dlg.syncBdr), dlg.syncPar, Utils.toInt(dlg.syncDtb),
				Utils.toInt(dlg.syncStb), dlg.syncFlx, dlg.localDir, toPc, CDadosCarregados.productCode,
				Utils.toInt(CDadosCarregados.terminalId), CDadosCarregados.versionInfo.replace(' ', '_'),
				CDadosCarregados.screenHeight, CDadosCarregados.screenWidth, dlg.syncRec, dlg.syncMpw, dlg.syncEnc);
		session.user = dlg.syncUsr;
		session.password = dlg.syncPwd;
		dlg.logMessage("Connecting to server " + dlg.syncSrv + ":" + dlg.syncPort + "...");
		Utils.runOnHandler(true, dlg.handler, new ShowTitledProgressTask(this));
		progress("Connecting to server...", dlg.syncSrv + ":" + dlg.syncPort, -1);
		if (!session.open())
		{
			dlg.logMessage(session.errorMessage);
			Utils.runOnHandler(true, dlg.handler, new DismissProgressTask1(this));
			failed = true;
			return false;
		}
		String[] names = session.list();
		if (names == null)
		{
			dlg.logMessage(session.errorMessage);
			session.close();
			Utils.runOnHandler(true, dlg.handler, new DismissProgressTask2(this));
			failed = true;
			return false;
		}
		Sequencer first = null;
		Sequencer last = null;
		ArrayList<Sequencer> transfers = new ArrayList<Sequencer>();
		File[] outgoing = new File(session.outDir).listFiles();
		if (outgoing != null)
			for (File f : outgoing)
				if (f.isFile())
					transfers.add(new Sequencer(true, f.getName(), f));
		for (String name : names)
		{
			// Only plain file names are stored; anything else would leave the folder.
			if (new File(name).getName().equals(name) && !name.startsWith("."))
				transfers.add(new Sequencer(false, name, new File(session.inDir, name)));
			else
			{
				dlg.logMessage("Invalid file name \"" + name + "\" from server!");
				failed = true;
			}
		}
		for (Sequencer t : transfers)
		{
			if (first == null)
				first = t;
			else
				last.next = t;
			last = t;
		}
		Sequencer runner = new Sequencer(session);
		runner.progress = this;
		runner.count = transfers.size();
		try
		{
			CDadosCarregados.executor.submit(new DelegatingRunnable(runner, first)).get();
		}
		catch (Exception e)
		{
			dlg.logMessage(Utils.exceptionMessage(e));
			failed = true;
		}
		session.close();
		Utils.runOnHandler(true, dlg.handler, new DismissProgressTask3(this));
		failed = failed || (runner.failures > 0);
		return !failed;
	}

	/**
	 * The project's local tables (TABTAB) with their columns {TBCCOL, TBCTYP, TBCKEY}, in
	 * definition order, or null. A table is local when its TABIDP names no MFODB row, or one on
	 * this terminal (ODBNUM <= 0) that is not an attached SQLite file (ODBTYP 3).
	 */
	private LinkedHashMap<String, ArrayList<String[]>> readTables(Database src)
	{
		DbCursor s = new DbCursor(src);
		if (!s.execute("Select TABTAB, TBCCOL, TBCTYP, TBCKEY From MFTAB Inner Join MFTBC On TBCIDO = TABIDO " +
				"Left Join MFODB On ODBIDP = TABIDP Where ODBIDP Is Null Or " +
				"(Cast(ODBNUM As Integer) <= 0 And Cast(ODBTYP As Integer) <> 3) Order By TABIDO, MFTBC.rowid"))
		{
			dlg.logMessage("Error reading the table definitions!\r\n" + s.lastError);
			s.close();
			return null;
		}
		LinkedHashMap<String, ArrayList<String[]>> tables = new LinkedHashMap<String, ArrayList<String[]>>();
		for (s.moveFirst(); !s.isEof(); s.moveNext())
		{
			ArrayList<String[]> columns = tables.get(s.getString(0));
			if (columns == null)
			{
				columns = new ArrayList<String[]>();
				tables.put(s.getString(0), columns);
			}
			columns.add(new String[] { s.getString(1), s.getString(2), s.getString(3) });
		}
		s.close();
		return tables;
	}

	/**
	 * Creates each local table of the project that the data database lacks, and adds the
	 * columns an existing one lacks, so a repaired database keeps its rows. Text, date, time and
	 * date-time columns (TBCTYP 1, 4, 5, 6) are TEXT, the others NUMERIC; the TBCKEY = 1 columns
	 * form the primary key. With recreate each table is dropped and created anew.
	 */
	boolean createTables(Database src, Database dst, boolean recreate)
	{
		LinkedHashMap<String, ArrayList<String[]>> tables = readTables(src);
		if (tables == null)
			return false;
		DbCursor s = new DbCursor(dst);
		boolean ok = true;
		int done = 0;
		Utils.runOnHandler(true, dlg.handler, new ShowProgressTask2(this));
		for (Map.Entry<String, ArrayList<String[]>> t : tables.entrySet())
			if (ok)
			{
				progress("Creating tables", t.getKey(), done++ * 100 / tables.size());
				ok = createTable(s, quote(t.getKey()), t.getValue(), recreate);
			}
		Utils.runOnHandler(true, dlg.handler, new DismissProgressTask5(this));
		s.close();
		return ok;
	}

	private boolean createTable(DbCursor s, String table, ArrayList<String[]> columns, boolean recreate)
	{
		// Every local table carries M_SYN, the mark ('N') CMyFormDlg.buildFieldClauses sets on a row
		// the terminal saves.
		boolean marked = false;
		for (String[] c : columns)
			marked = marked || c[0].equalsIgnoreCase("M_SYN");
		if (!marked)
		{
			columns = new ArrayList<String[]>(columns);
			columns.add(new String[] { "M_SYN", "1", "0" });
		}
		if (recreate && !run(s, "Drop Table If Exists " + table, null))
			return false;
		if (!run(s, "Pragma table_info(" + table + ")", null))
			return false;
		HashSet<String> existing = new HashSet<String>();
		for (s.moveFirst(); !s.isEof(); s.moveNext())
			existing.add(s.getString(1).toUpperCase());
		String create = "";
		String key = "";
		for (String[] c : columns)
		{
			int type = Utils.toInt(c[1]);
			String column = quote(c[0]) + (((type == 1) || (type == 4) || (type == 5) || (type == 6)) ? " TEXT" : " NUMERIC");
			if (existing.isEmpty())
			{
				create += (create.length() > 0 ? ", " : "") + column;
				if (c[2].equals("1"))
					key += (key.length() > 0 ? ", " : "") + quote(c[0]);
			}
			else if (!existing.contains(c[0].toUpperCase())
					&& !run(s, "Alter Table " + table + " Add Column " + column, null))
				return false;
		}
		return !existing.isEmpty() || run(s, "Create Table " + table + " (" + create +
				(key.length() > 0 ? ", Primary Key (" + key + ")" : "") + ")", null);
	}

	/**
	 * Loads CDadosCarregados.dataFile (the layout is in the class comment) into the data
	 * database in one transaction. Each table and column must be one of the project's local
	 * definitions.
	 */
	boolean importData(Database src, Database dst)
	{
		LinkedHashMap<String, ArrayList<String[]>> tables = readTables(src);
		if (tables == null)
			return false;
		// Upper-case table names, and TABLE\u0001COLUMN pairs.
		HashSet<String> known = new HashSet<String>();
		for (Map.Entry<String, ArrayList<String[]>> t : tables.entrySet())
		{
			known.add(t.getKey().toUpperCase());
			for (String[] c : t.getValue())
				known.add(t.getKey().toUpperCase() + "\u0001" + c[0].toUpperCase());
		}
		DbCursor s = new DbCursor(dst);
		if (!run(s, "Begin Transaction", null))
		{
			s.close();
			return false;
		}
		boolean ok = false;
		String error = "";
		// The data file is read as TextFileReader reads text: UTF-16 or UTF-8 after a byte order
		// mark, otherwise a character a byte.
		TextFileReader r = new TextFileReader(4096);
		Utils.runOnHandler(true, dlg.handler, new ShowProgressTask1(this));
		progress("Loading data", new File(CDadosCarregados.dataFile).getName(), -1);
		if (!r.open(CDadosCarregados.dataFile))
			error = "it cannot be read";
		else
		{
			String table = null;
			String insert = null;
			int count = 0;
			String line;
			int lineNo = 0;
			ok = true;
			while (ok && ((line = readLine(r)) != null))
			{
				lineNo++;
				if (line.endsWith("\r"))
					line = line.substring(0, line.length() - 1);
				if (line.length() == 0)
					continue;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					table = line.substring(1, line.length() - 1);
					insert = null;
					if (!known.contains(table.toUpperCase()))
					{
						error = "line " + lineNo + ": " + table + " is not a table of the project";
						ok = false;
					}
					else
					{
						progress("Loading data", table, -1);
						ok = run(s, "Delete From " + quote(table), null);
					}
				}
				else if (table == null)
				{
					error = "line " + lineNo + ": data before the first [TABLE] line";
					ok = false;
				}
				else if (insert == null)
				{
					String[] columns = line.split("\t", -1);
					String names = "";
					String marks = "";
					for (String c : columns)
					{
						if (!known.contains(table.toUpperCase() + "\u0001" + c.toUpperCase()))
						{
							error = "line " + lineNo + ": " + table + "." + c + " is not a column of the project";
							ok = false;
						}
						names += (names.length() > 0 ? ", " : "") + quote(c);
						marks += (marks.length() > 0 ? ", " : "") + "?";
					}
					count = columns.length;
					insert = "Insert Into " + quote(table) + " (" + names + ") Values (" + marks + ")";
				}
				else
				{
					String[] values = line.split("\t", -1);
					if (values.length != count)
					{
						error = "line " + lineNo + ": " + values.length + " values for " + count + " columns";
						ok = false;
					}
					else
					{
						for (int i = 0; i < count; i++)
							values[i] = unescape(values[i]);
						ok = run(s, insert, values);
					}
				}
			}
			r.close();
		}
		Utils.runOnHandler(true, dlg.handler, new DismissProgressTask4(this));
		if (!error.equals(""))
			dlg.logMessage("Error in data file \"" + CDadosCarregados.dataFile + "\": " + error);
		ok = ok && run(s, "Commit", null);
		if (!ok)
			s.execute("Rollback");
		else
			loadedDataFile = CDadosCarregados.dataFile;
		s.close();
		return ok;
	}

	/** The next line of r without its LF, null at the end of the file. */
	private static String readLine(TextFileReader r)
	{
		StringBuilder b = new StringBuilder();
		CharHolder c = new CharHolder('\0');
		boolean read = false;
		while (r.readChar(c))
		{
			read = true;
			if (c.value == '\n')
				return b.toString();
			b.append(c.value);
		}
		return read ? b.toString() : null;
	}

	/** A KDF value: "\N" is NULL, "\t" "\n" "\r" are TAB, LF, CR, "\x" is x. */
	private static String unescape(String v)
	{
		if (v.equals("\\N"))
			return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.length(); i++)
		{
			char c = v.charAt(i);
			if ((c == '\\') && (i + 1 < v.length()))
			{
				c = v.charAt(++i);
				c = (c == 't') ? '\t' : (c == 'n') ? '\n' : (c == 'r') ? '\r' : c;
			}
			b.append(c);
		}
		return b.toString();
	}

	private static String quote(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private boolean run(DbCursor s, String sql, String[] args)
	{
		if ((args == null) ? s.execute(sql) : s.execute(sql, args))
			return true;
		dlg.logMessage(s.lastError);
		return false;
	}

	/**
	 * Ends the processing of a package: its package file (CDadosCarregados.projectFile, when
	 * set) and the data file importData loaded from it (dataFile) are deleted, so the next run
	 * does not import them again. A data file that was not loaded stays for a later run.
	 */
	void close()
	{
		if (!CDadosCarregados.projectFile.equals(""))
			new File(CDadosCarregados.projectFile).delete();
		if (!CDadosCarregados.dataFile.equals("") && CDadosCarregados.dataFile.equals(loadedDataFile))
			new File(CDadosCarregados.dataFile).delete();
		CDadosCarregados.projectFile = "";
		CDadosCarregados.dataFile = "";
	}

	/** <files>/LinkedProjects.properties: PROJECT = the folder (under <files>) it lives in. */
	private static File linkedFile()
	{
		return new File(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\LinkedProjects.properties"));
	}

	/**
	 * Records that project lives in the folder terminal (its own for a top-level package);
	 * false when the record could not be written.
	 */
	static synchronized boolean markLinked(String terminal, String project)
	{
		Properties p = new Properties();
		try
		{
			if (linkedFile().exists())
			{
				try (FileInputStream in = new FileInputStream(linkedFile()))
				{
					p.load(in);
				}
			}
			p.setProperty(project.toUpperCase(), new File(terminal).getName());
			try (FileOutputStream out = new FileOutputStream(linkedFile()))
			{
				p.store(out, "Imported projects and their folders");
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * The recorded projects as "PROJECT=FOLDER" entries separated by ';': the terminal's
	 * inventory, sent to the server at login.
	 */
	static synchronized String linkedProjects()
	{
		Properties p = new Properties();
		try
		{
			if (linkedFile().exists())
			{
				try (FileInputStream in = new FileInputStream(linkedFile()))
				{
					p.load(in);
				}
			}
		}
		catch (IOException e)
		{
			return "";
		}
		String list = "";
		for (String name : p.stringPropertyNames())
			list += (list.length() > 0 ? ";" : "") + name + "=" + p.getProperty(name);
		return list;
	}
}
