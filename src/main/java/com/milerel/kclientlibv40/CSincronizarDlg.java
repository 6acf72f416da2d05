/*
 * Imports project packages (.KZP zip files) into per-project folders and prepares their databases,
 * optionally after a server sync, and shows progress in a log list. Work runs through one of two
 * entry paths: synchronizeProjects unpacks every .KZP in localDir, while processLinkedProject
 * starts from the current project's .KPR. Both read each project's LINKED_PROJECTS parameter and
 * pass to processProject, which recurses through the linked projects. The shared StringHolder of
 * processed names stops any project from being handled twice. The flags importMode, createDatabase
 * and importDataAuto, together with localDir, steer all of these methods and must be set before a
 * run starts; background work reaches the UI only through handler.post.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import garleno.doo.QSystem_demo.R;

public class CSincronizarDlg extends Activity
{

	/**
	 * 1 keeps an existing .KDB untouched, 2 repairs it without asking, and any other value asks
	 * the user; values of 0 or below also run a server sync first.
	 */
	int importMode;
	boolean importDataAuto;
	boolean createDatabase;
	boolean startSync;
	boolean importSubProjects;

	/**
	 * Backing list for adapter; it is changed only by runnables posted to handler, so the list and
	 * the ListView stay on the thread that built the activity.
	 */
	ArrayList logLines = new ArrayList();

	ArrayAdapter adapter = null;
	ListView listView = null;
	/**
	 * Set by any failed step during a run and read by runSync to choose the closing runnable;
	 * synchronizeProjects clears it at its start.
	 */
	boolean hasError = false;
	/**
	 * When empty, .KPR and .KDB paths are built inside the project's own folder; otherwise they
	 * are built under filesDirPath plus this suffix.
	 */
	String subProjectsDir = "";
	/**
	 * Created while the activity is built, so posted runnables run on the UI thread's looper.
	 */
	Handler handler = new Handler();

	boolean syncRec = true;
	String syncNom = "";
	String syncTel = "";
	String syncUsr = "";
	String syncPwd = "";
	String syncSrv = "";
	String syncIp = "";
	String syncPort = "";
	String syncBdr = "";
	String syncPar = "";
	String syncDtb = "";
	String syncStb = "";
	String syncFlx = "";
	String syncTmo = "";
	String syncTnt = "";
	String syncTmw = "";
	boolean syncEnc = false;
	String syncMpw = "";

	/**
	 * The path of projects to be synchronized
	 */
	String localDir = "";

	/**
	 * Reads the launch flags from the intent, wires the buttons and shows server 1's address. When
	 * any automatic flag is set, it hides the server panel, disables the buttons so no second run
	 * can start, and hands the work to the shared executor.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(android.R.style.Theme_DeviceDefault);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csincronizardlg);
		Intent intent = getIntent();
		importMode = intent.getIntExtra("m_importAuto", 0);
		importDataAuto = intent.getBooleanExtra("m_importDataAuto", false);
		createDatabase = intent.getBooleanExtra("m_createDataBase", false);
		startSync = intent.getBooleanExtra("m_startSinc", false);
		importSubProjects = intent.getBooleanExtra("m_importSubProjects", false);
		// Default source folder for packages; importFromSd points it at Downloads for one run and
		// then restores this value.
		localDir = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA\\");
		listView = (ListView) findViewById(R.id.CSincronizarDlg_List);
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, logLines);
		listView.setAdapter(adapter);
		findViewById(R.id.CSincronizarDlg_ButtonExit).setOnClickListener(new CSincronizarDlg_Exit(this));
		findViewById(R.id.CSincronizarDlg_ButtonSync).setOnClickListener(new SyncButtonListener(this));
		findViewById(R.id.CSincronizarDlg_ButtonImportFromSD).setOnClickListener(new CSincronizarDlg_Import(this));
		((Button) findViewById(R.id.CSincronizarDlg_ButtonImportFromSD)).setText("Import From SD\r\n(" +
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
				")");
		findViewById(R.id.CSincronizarDlg_ButtonServer).setOnClickListener(new ServerLaunchListener(this));
		loadServerSettings(1);
		// An importMode above 0 counts as automatic even when startSync is false.
		if (startSync || importMode > 0 || importSubProjects)
		{
			findViewById(R.id.CSincronizarDlg_ServerLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.CSincronizarDlg_ButtonExit).setEnabled(false);
			findViewById(R.id.CSincronizarDlg_ButtonSync).setEnabled(false);
			findViewById(R.id.CSincronizarDlg_ButtonImportFromSD).setEnabled(false);
			CDadosCarregados.executor.execute(new CSincronizarDlg_Sync_Async(this));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 4 with result 1 means the server settings screen saved, so the address
		// label is reloaded.
		if ((requestCode == 4) && (resultCode == 1))
		{
			loadServerSettings(1);
		}
	}

	/**
	 * Chooses the run type and then reports the result on the UI thread: SyncFinishRunnable when
	 * no step failed, ShowSyncControls1 otherwise.
	 */
	void runSync()
	{
		// Sub-project import walks the links from the current project's folder and never unpacks
		// the top-level packages.
		if (importSubProjects)
		{
			StringHolder projList = new StringHolder("");
			processLinkedProject(Utils.normalizePath(CDadosCarregados.filesDirPath + '\\' + CDadosCarregados.projectName),
					CDadosCarregados.projectName, projList);
		}
		else
			synchronizeProjects();
		if (!hasError)
			handler.post(new SyncFinishRunnable(this));
		else
			handler.post(new ShowSyncControls1(this));
	}

	/**
	 * Loads row serverId of MFSYN into the sync fields and shows "server:port" in the address
	 * label. Returns false only when the query fails or the row is missing; an id of 0 or less
	 * just shows "Server not configured!" and returns true.
	 */
	boolean loadServerSettings(int serverId)
	{
		String query;
		if (serverId <= 0)
		{
			((TextView)findViewById(R.id.CSincronizarDlg_LabelAddress)).setText("Server not configured!");
			return true;
		}
		// Utils.formatNumber renders the id in the WHERE clause, so the query targets exactly one
		// SYNNUM.
		query = "Select SYNTIP, SYNPRT, SYNBDR, SYNPAR, SYNDTB, SYNSTB, SYNFLX, " +
				"SYNTMO, SYNTNT, SYNTMW, SYNREC, SYNALT, SYNNOM, SYNSRV, SYNTEL, " +
				"SYNUSR, SYNPWD, SYNMPW, SYNCMG, SYNENC From MFSYN Where " +
				"SYNNUM=" +
				Utils.formatNumber(serverId);
		DbCursor s = new DbCursor(CDadosCarregados.mainDb);
		if (!s.execute(query))
		{
			Utils.showMessage("", "Error reading table MFSYN!\r\n" + s.lastError, this);
			s.close();
			return false;
		}
		else
		{
			s.moveFirst();
			// A missing row clears the server and port and sets syncIp to "3" before reporting
			// failure, so a later sync does not use stale values.
			if (s.isEmpty())
			{
				syncIp = "3";
				syncSrv = "";
				syncPort = "";
				((TextView)findViewById(R.id.CSincronizarDlg_LabelAddress)).setText("Server not configured!");
				s.close();
				return false;
			}
		}
		syncIp = s.getString(0);
		syncPort = s.getString(1);
		syncBdr = s.getString(2);
		syncPar = s.getString(3);
		syncDtb = s.getString(4);
		syncStb = s.getString(5);
		syncFlx = s.getString(6);
		syncTmo = s.getString(7);
		syncTnt = s.getString(8);
		syncTmw = s.getString(9);
		// Any SYNREC value other than "N", in any case, turns the flag on; an empty value also
		// counts as on.
		syncRec = !s.getString(10).equalsIgnoreCase("N");
		syncNom = s.getString(12);
		syncSrv = s.getString(13);
		syncTel = s.getString(14);
		syncUsr = s.getString(15);
		// Both stored passwords are decrypted with the shared seed before use; the other columns
		// are used as read.
		syncPwd = Utils.decrypt(s.getString(16), CDadosCarregados.dbKeySeed, true);
		syncMpw = Utils.decrypt(s.getString(17), CDadosCarregados.dbKeySeed, true);
		syncEnc = (Utils.toInt(s.getString(19)) == 1);
		// An empty text field becomes two double-quote characters, so "" reads as an explicit
		// empty value; syncNom, syncUsr and the passwords are not replaced this way.
		if (syncIp.equals(""))
			syncIp = "\"\"";
		if (syncPort.equals(""))
			syncPort = "\"\"";
		if (syncBdr.equals(""))
			syncBdr = "\"\"";
		if (syncPar.equals(""))
			syncPar = "\"\"";
		if (syncDtb.equals(""))
			syncDtb = "\"\"";
		if (syncStb.equals(""))
			syncStb = "\"\"";
		if (syncFlx.equals(""))
			syncFlx = "\"\"";
		if (syncTmo.equals(""))
			syncTmo = "\"\"";
		if (syncTnt.equals(""))
			syncTnt = "\"\"";
		if (syncTmw.equals(""))
			syncTmw = "\"\"";
		if (syncSrv.equals(""))
			syncSrv = "\"\"";
		if (syncTel.equals(""))
			syncTel = "\"\"";
		s.close();
		((TextView)findViewById(R.id.CSincronizarDlg_LabelAddress)).setText(syncSrv + ":" + syncPort);
		return true;
	}

	/**
	 * Runs one synchronization from the public Downloads folder with fixed settings: importMode 1
	 * skips the server sync and keeps existing .KDB files, and data is imported without asking.
	 * Afterwards it resets the mode and flags to 0/false and localDir to ToPDA, whatever the
	 * intent set.
	 */
	void importFromSd()
	{
		importMode = 1;
		importDataAuto = true;
		createDatabase = true;
		localDir = Utils.normalizePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "\\");
		synchronizeProjects();
		importMode = 0;
		importDataAuto = false;
		createDatabase = false;
		localDir = Utils.normalizePath(CDadosCarregados.filesDirPath + '\\' + "ToPDA\\");
	}

	/**
	 * Unpacks terminal/project.KZP into filesDirPath/terminal, prepares the project's database and
	 * then recurses into its own linked projects. It adds the project to p, so a link cycle such
	 * as A to B to A ends once A is seen again. Missing files are errors only when linked is true.
	 */
	void processProject(String terminal, String project, StringHolder p, ServerSync svr,
					 boolean linked)
	{
		ZipInputStream zis;
		ZipEntry ze = null;
		byte[] buffer;
		int len;
		BufferedOutputStream out = null;
		String kprFile;
		String kdbFile;
		Database src = null;
		Database dst = null;
		String key;
		IntHolder answer;
		boolean overwrite;
		int repair = 0;
		DbCursor s;
		String query;
		String terVal = "";
		String uCase;
		// The package is looked up inside the terminal's folder, so a caller must have placed it
		// there first.
		String fName = CDadosCarregados.filesDirPath + '/' + terminal + '/' + project + ".KZP";
		//
		uCase = project.toUpperCase();
		// p holds upper-case names each ending in ';'. For example, p "MAIN;SUB;" becomes
		// ";MAIN;SUB;", which contains ";SUB;", so SUB is skipped, while "SU" is not matched.
		if ((";" + p.value).indexOf(";" + uCase + ";") >= 0)
		{//skip - already processed
			// Even a skipped project becomes the current project file and closes svr, as after a
			// full pass.
			CDadosCarregados.dataFile = "";
			CDadosCarregados.projectFile = fName;
			svr.close();
			return;
		}
		//
		if (!Utils.fileExists(fName))
		{
			// An unlinked project whose package is absent is skipped without logging.
			if (linked)
			{
				logMessage("Error opening project file \"" + fName + "\"");
				logMessage("File not found!");
				hasError = true;
			}
			return;
		}
		logMessage("Processing project " + project);
		try
		{
			zis = new ZipInputStream(new FileInputStream(fName));
		}
		catch (Exception e)
		{
			logMessage("Error opening project file \"" + fName + "\"");
			logMessage(e.getMessage());
			hasError = true;
			return;
		}
		// key is filled only from a .KPR that is already on disk, before its zip entry overwrites
		// it, so it holds the old database's key.
		key = "";
		buffer = new byte[1024];
		try
		{
			ze = zis.getNextEntry();
		}
		catch (Exception e)
		{
			logMessage("Error reading project file \"" + fName + "\"");
			logMessage(e.getMessage());
			hasError = true;
			return;
		}
		String outName;
		while (ze != null)
		{
			// Entry names are joined under the terminal folder and then checked so that no entry
			// writes outside it.
			outName = CDadosCarregados.filesDirPath + '\\' + terminal + '\\' + ze.getName();
			outName = Utils.normalizePath(outName);
			// An entry that resolves outside the folder is logged, marked as an error and skipped,
			// and the remaining entries are still processed.
			boolean inside = isInsideDir(Utils.normalizePath(CDadosCarregados.filesDirPath + '\\' + terminal), outName);
			if (!inside)
			{
				logMessage("Invalid file name \"" + ze.getName() + "\" in project file \"" + fName + "\"");
				hasError = true;
			}
			// This read must come before the entry is written below, because the write replaces
			// the old .KPR with the new one.
			if (inside && Utils.right(ze.getName(), 3).equalsIgnoreCase("KPR"))
			{
				if (Utils.fileExists(outName))
				{
					src = new Database();
					if (src.open(outName, "", 1000, false, true))
					{
						s = new DbCursor(src);
						key = Utils.decrypt(Utils.getProperty(s, "DB_ENCRYPT_KEY", null), CDadosCarregados.dbKeySeed, true);
						s.close();
						System.gc();
						src.close();
					}
				}
			}
			// overwrite decides whether the current entry is written to disk; the steps below can
			// only turn it off.
			overwrite = inside;
			if (overwrite && Utils.right(ze.getName(), 3).equalsIgnoreCase("KDB"))
			{
				if (Utils.fileExists(outName))
				{
					// For an existing .KDB, mode 1 keeps it, mode 2 keeps it and marks a repair,
					// and other modes ask the user.
					if (importMode == 1)
						overwrite = false;
					else
						if (importMode == 2)
							repair = 1;
						else
						{
							answer = new IntHolder(-1);
							Utils.showMessage("","The project " + project + " already exists. Do you wish to repair it?" +
									"\nChoose 'No' to replace the project.",this, handler, answer);
							// The answer is read right after the prompt: 0 means repair, and any
							// other value, including the untouched -1, keeps the existing file.
							if (answer.value == 0)
								repair = 1;
							else
								overwrite = false;
						}
				}
			}
			// .KIM entries are never written, whatever their location or the mode.
			if (Utils.right(ze.getName(), 3).equalsIgnoreCase("KIM"))
				overwrite = false;
			// A folder entry (e.g. "Name.KIU/") is created, not written; a file entry gets its
			// parent folders first.
			if (overwrite && ze.isDirectory())
			{
				new File(outName).mkdirs();
				overwrite = false;
			}
			if (overwrite)
			{
				new File(outName).getParentFile().mkdirs();
				out = null;
				try
				{
					out = new BufferedOutputStream(new FileOutputStream(outName));
					// read returns only the current entry's bytes and -1 at its end, so each file
					// gets exactly its own data.
					while ((len = zis.read(buffer)) > 0)
						out.write(buffer, 0, len);
					out.flush();
					out.close();
				}
				catch (Exception e)
				{
					logMessage("Error unzipping file \"" + ze.getName() + "\" from project file \"" + fName + "\"");
					logMessage(e.getMessage());
					if (out != null)
					{
						try
						{
							out.close();
						}
						catch (Exception e2)
						{
						}
					}
					try
					{
						zis.close();
					}
					catch (Exception e2)
					{
					}
					hasError = true;
					// A write failure closes the archive and ends the loop for this package; the
					// later close call then has nothing left to close.
					ze = null;
					continue;
				}
			}
			try
			{
				ze = zis.getNextEntry();
			}
			catch (Exception e)
			{
				logMessage("Error reading project file \"" + fName + "\"");
				logMessage(e.getMessage());
				hasError = true;
				ze = null;
			}
		}
		try
		{
			zis.close();
		}
		catch (Exception e)
		{
		}
		// An empty dataFile means a linked project never imports a .KDF.
		CDadosCarregados.dataFile = "";
		CDadosCarregados.projectFile = fName;
		//
		if (subProjectsDir.equals(""))
		{
			kprFile = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + terminal + '\\' + project + ".KPR");
			kdbFile = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + terminal + '\\' + project + ".KDB");
		}
		else
		{
			kprFile = Utils.normalizePath(CDadosCarregados.filesDirPath + subProjectsDir + '\\' + project + ".KPR");
			kdbFile = Utils.normalizePath(CDadosCarregados.filesDirPath + subProjectsDir + '\\' + project + ".KDB");
		}
		// The .KPR just unpacked is opened to get the key the new database must end up with.
		src = new Database();
		dst = new Database();
		if (!src.open(kprFile, "", 1000, false, true))
		{
			logMessage("Error creating project ");
			hasError = true;
			return;
		}
		s = new DbCursor(src);
		String keyRead = Utils.decrypt(Utils.getProperty(s, "DB_ENCRYPT_KEY", null), CDadosCarregados.dbKeySeed, true);
		s.close();
		System.gc();
		// A repair opens the existing .KDB with the new .KPR's key. Otherwise the old key from
		// before unpacking is used, and "XPTO" is used only when no key was found and no .KDB
		// exists.
		if (repair != 0)
			key = keyRead;
		if (key.equals("") && !Utils.fileExists(kdbFile))
			key = "XPTO";
		logMessage("Project " + project + " created!");
		if (createDatabase)
		{
			// Mode 2 without a repair removes any old .KDB and its journal, so the database is
			// rebuilt from nothing.
			if ((repair == 0) && (importMode == 2))
			{
				new File(kdbFile).delete();
				new File(kdbFile + "-journal").delete();
			}
			// If the key differs from keyRead, the database is opened with the old key, its tables
			// are created, and it is then rekeyed. For example, old key A and new key B: open with
			// A, create tables, change to B.
			if (!dst.open(kdbFile, key, 1000, false, false))
			{
				logMessage("Error creating project " + project);
				src.close();
				hasError = true;
				return;
			}
			// On failure the database is still rekeyed to keyRead before closing, so it does not
			// stay under the old key.
			if (!svr.createTables(src, dst, false))
			{
				logMessage("Error creating tables for project " + project);
				if (!key.equals(keyRead))
					dst.changeKey(keyRead);
				src.close();
				dst.close();
				hasError = true;
				return;
			}
			if (!key.equals(keyRead))
				dst.changeKey(keyRead);
			dst.close();
		}
		// svr is closed here, and the recursive calls below use the same instance after this
		// close.
		svr.close();
		s = new DbCursor(src);
		// LINKED_PROJECTS holds one text value listing the linked projects and their flags.
		query = "Select TERVAL From MFTER Where TERPAR='LINKED_PROJECTS'";
		if (!s.execute(query))
		{
			logMessage("Error reading project " + project + " parameters!");
			src.close();
			return;
		}
		else
		{
		s.moveFirst();
		if (!s.isEmpty())
			terVal = s.getString(0);
		}
		src.close();
		// The project is marked and recorded in p before recursing, which stops a cycle from
		// coming back to it.
		ServerSync.markLinked(terminal, project);
		p.value += uCase + ";";
		if (terVal.length() > 0)
		{
			// Records are split on character code 2. Each record's first field, split on code 5,
			// is a project name, and its second field is a number whose non-zero value makes the
			// project linked.
			Tokenizer t = new Tokenizer(terVal, String.valueOf((char)2));
			String terLine;
			Tokenizer line;
			String terPar;
			boolean linkLevel;
			while (t.hasMoreTokens())
			{
				terLine = t.nextToken();
				line = new Tokenizer(terLine, String.valueOf((char)5));
				terPar = line.nextToken();
				linkLevel = (Utils.toInt(line.nextToken()) != 0);
				if (terPar.length() > 0)
				{
					// Only the first field of the name, split on character 46, is used as the
					// project name.
					processProject(terminal, Utils.field(terPar, 0, (char)46), p, svr, linkLevel);
				}
			}
		}
	}




	/**
	 * Starts at terminal/project.KPR, where terminal is a folder path, and follows its
	 * LINKED_PROJECTS entries. Flagged entries recurse into this method. Each unflagged entry
	 * whose package is waiting in ToPDA is moved into that folder and unpacked through
	 * processProject.
	 */
	void processLinkedProject(String terminal, String project, StringHolder p)
	{
		DbCursor s;
		String query;
		String terVal = "";
		String uCase;
		//
		uCase = project.toUpperCase();
		// Uses the same ';' list check as processProject, so both methods share one record of
		// visited projects.
		if ((";" + p.value).indexOf(";" + uCase + ";") >= 0)
		{
			return;
		}
		//
		String fName = Utils.addTrailingSeparator(Utils.normalizePath(terminal), false) + 	project + ".KPR";
		// One ServerSync is created for each call and passed to every processProject started from
		// this level.
		ServerSync svr = new ServerSync(this);
		Database src = new Database();
		// A .KPR that cannot be opened marks an error and stops this branch; its linked projects
		// are not visited.
		if (!src.open(fName, "", 1000, false, true))
		{
			logMessage("Error opening project " + project);
			hasError = true;
			return;
		}
		//
		s = new DbCursor(src);
		query = "Select TERVAL From MFTER Where TERPAR='LINKED_PROJECTS'";
		if (!s.execute(query))
		{
			logMessage("Error reading project " + project + " parameters!");
			src.close();
			return;
		}
		else
		{
			s.moveFirst();
			if (!s.isEmpty())
				terVal = s.getString(0);
		}
		src.close();

		// Links are recorded against the current top-level project, not against the folder path
		// received in terminal.
		ServerSync.markLinked(CDadosCarregados.projectName, project);
		p.value += uCase + ";";
		boolean linkLevel;

		if (terVal.length() > 0)
		{
			// Uses the same record layout as processProject: records split on code 2, and name and
			// flag split on code 5.
			Tokenizer t = new Tokenizer(terVal, String.valueOf((char)2));
			String terLine;
			Tokenizer line;
			String terPar;
			while (t.hasMoreTokens())
			{
				terLine = t.nextToken();
				line = new Tokenizer(terLine, String.valueOf((char)5));
				terPar = line.nextToken();
				linkLevel = (Utils.toInt(line.nextToken()) != 0);
				if (terPar.length() > 0)
				{
					// A non-zero flag means the project is already in place and is only walked for
					// its own links.
					if (linkLevel)
					{
						processLinkedProject(terminal, Utils.field(terPar, 0, (char)46), p);
					}
					else
					{
						// Only packages present in ToPDA are handled; others are skipped without a
						// message.
						if (Utils.fileExists(
								Utils.normalizePath(CDadosCarregados.filesDirPath + "\\ToPDA\\" +
										Utils.field(terPar, 0, (char)46) + ".KZP")))
						{
							// Any older package in the target folder is deleted first, so the
							// rename can place the new one there.
							new File(Utils.addTrailingSeparator(terminal, false) + Utils.field(terPar, 0, (char)46) + ".KZP").delete();
							if (!new File(
									Utils.normalizePath(CDadosCarregados.filesDirPath + "\\ToPDA\\") + Utils.field(terPar, 0, (char)46) +
											".KZP").renameTo(
									new File(Utils.addTrailingSeparator(Utils.normalizePath(terminal), false) +
											Utils.field(terPar, 0, (char)46) + ".KZP")))
							{
								logMessage("Error moving file to project folder!");
								hasError = true;
								return;
							}
							// processProject looks for filesDirPath/projectName/name.KZP, which is
							// the file just moved when terminal is the folder built from
							// projectName, as runSync does.
							processProject(CDadosCarregados.projectName, Utils.field(terPar, 0, (char)46), p, svr, linkLevel);
						}
					}
				}
			}
		}
	}

	/**
	 * Optionally syncs with the server, then unpacks each .KZP found directly in localDir into
	 * filesDirPath/project. It creates or repairs each project's database, imports any waiting
	 * data, and recurses into linked projects. A failing package is logged and skipped, and the
	 * remaining packages still run.
	 */
	void synchronizeProjects()
	{
		ServerSync svr;
		ZipInputStream zis;
		ZipEntry ze;
		byte[] buffer;
		int len;
		BufferedOutputStream out;
		String key;
		String terPar;
		String kprFile;
		String kdbFile;
		String query;
		IntHolder answer;
		Database src;
		Database dst;
		DbCursor s;
		boolean overwrite;
		int repair;
		// The error flag is reset here, so one run's result covers only that run.
		hasError = false;
		refreshList();
		svr = new ServerSync(this);
		logMessage("Initializing Synchronization...");
		buffer = new byte[1024];
		// A failed server sync is only reported; local packages are still processed afterwards.
		if (importMode <= 0)
		{
			if (!svr.sync())
			{
				Utils.showMessage("", "Error synchronizing with server!", this, handler);
			}
		}
		StringHolder p = new StringHolder("");//list of processed projects
		File dir = new File(localDir);
		// listFiles returns null when localDir is missing or unreadable, and nothing is processed
		// then.
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (Utils.right(files[i].getName(), 4).equalsIgnoreCase(".KZP"))
				{
					String fName = files[i].getAbsolutePath();
					String project = files[i].getName();
					// Removes the four-character extension: "SALES.KZP" gives project "SALES".
					project = Utils.left(project, project.length() - 4);
					logMessage("Processing project " + project);
					// mkdir creates only the last level, and each entry's parent folders are
					// created again before it is written.
					new File(Utils.normalizePath(CDadosCarregados.filesDirPath + '\\' + project)).mkdir();
					try
					{
						zis = new ZipInputStream(new FileInputStream(fName));
					}
					catch (Exception e)
					{
						logMessage("Error opening project file \"" + fName + "\"");
						logMessage(e.getMessage());
						hasError = true;
						continue;
					}
					key = "";
					try
					{
						ze = zis.getNextEntry();
					}
					catch (Exception e)
					{
						logMessage("Error reading project file \"" + fName + "\"");
						logMessage(e.getMessage());
						hasError = true;
						continue;
					}
					// repair is reset for each package, so one project's repair choice never
					// carries into the next.
					repair = 0;
					while (ze != null)
					{
						// Despite its name, kprName is the target path of any entry, not only of
						// the .KPR.
						String kprName = CDadosCarregados.filesDirPath + '\\' + project + '\\' + ze.getName();
						kprName = Utils.normalizePath(kprName);
						boolean inside = isInsideDir(Utils.normalizePath(CDadosCarregados.filesDirPath + '\\' + project), kprName);
						if (!inside)
						{
							logMessage("Invalid file name \"" + ze.getName() + "\" in project file \"" + fName + "\"");
							hasError = true;
						}
						// As in processProject, the old key is read before the new .KPR entry
						// overwrites the file.
						if (inside && Utils.right(ze.getName(), 3).equalsIgnoreCase("KPR"))
						{
							if (Utils.fileExists(kprName))
							{
								src = new Database();
								if (src.open(kprName, "", 1000, false, true))
								{
									s = new DbCursor(src);
									key = Utils.decrypt(Utils.getProperty(s, "DB_ENCRYPT_KEY", null), CDadosCarregados.dbKeySeed, true);
									s.close();
									System.gc();
									src.close();
								}
							}
						}
						// The same write rules as processProject: outside entries, .KIM files and
						// folders are never written as files, and an existing .KDB follows
						// importMode.
						overwrite = inside;
						if (overwrite && Utils.right(ze.getName(), 3).equalsIgnoreCase("KDB"))
						{
							if (Utils.fileExists(kprName))
							{
								if (importMode == 1)
									overwrite = false;
								else if (importMode == 2)
									repair = 1;
								else
								{
									answer = new IntHolder(-1);
									Utils.showMessage("", "The project " + project + " already exists. Do you wish to repair it?" +
											"\nChoose 'No' to replace the project.", this, handler, answer);
									if (answer.value == 0)
										repair = 1;
									else
										overwrite = false;
								}
							}
						}
						if (Utils.right(ze.getName(), 3).equalsIgnoreCase("KIM"))
							overwrite = false;
						if (overwrite && ze.isDirectory())
						{
							new File(kprName).mkdirs();
							overwrite = false;
						}
						if (overwrite)
						{
							new File(kprName).getParentFile().mkdirs();
							out = null;
							try
							{
								out = new BufferedOutputStream(new FileOutputStream(kprName));
								while ((len = zis.read(buffer)) > 0)
									out.write(buffer, 0, len);
								out.flush();
								out.close();
							}
							catch (Exception e)
							{
								logMessage("Error unzipping file \"" + ze.getName() + "\" from project file \"" + fName + "\"");
								logMessage(e.getMessage());
								if (out != null)
								{
									try
									{
										out.close();
									}
									catch (Exception e2)
									{
									}
								}
								try
								{
									zis.close();
								}
								catch (Exception e2)
								{
								}
								hasError = true;
								ze = null;
								continue;
							}
						}
						try
						{
							ze = zis.getNextEntry();
						}
						catch (Exception e)
						{
							logMessage("Error reading project file \"" + fName + "\"");
							logMessage(e.getMessage());
							hasError = true;
							ze = null;
						}
					}
					try
					{
						zis.close();
					}
					catch (Exception e)
					{
					}
					// Data always comes from ToPDA/project.KDF, even when localDir is another
					// folder.
					CDadosCarregados.dataFile = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\ToPDA\\" + project) + ".KDF";
					CDadosCarregados.projectFile = files[i].getAbsolutePath();
					if (subProjectsDir.equals(""))
					{
						kprFile = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + project + '\\' + project + ".KPR");
						kdbFile = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + project + '\\' + project + ".KDB");
					}
					else
					{
						kprFile = Utils.normalizePath(CDadosCarregados.filesDirPath + subProjectsDir + '\\' + project + ".KPR");
						kdbFile = Utils.normalizePath(CDadosCarregados.filesDirPath + subProjectsDir + '\\' + project + ".KDB");
					}
					// From here the steps match processProject, but they add data import and use
					// continue to move on to the next package.
					src = new Database();
					dst = new Database();
					if (!src.open(kprFile, "", 1000, false, true))
					{
						logMessage("Error creating project ");
						hasError = true;
						continue;
					}
					s = new DbCursor(src);
					String keyRead = Utils.decrypt(Utils.getProperty(s, "DB_ENCRYPT_KEY", null), CDadosCarregados.dbKeySeed, true);
					s.close();
					System.gc();
					// On repair the new key is used at once; otherwise the old one is used, or
					// "XPTO" when neither a key nor a .KDB exists.
					if (repair != 0)
						key = keyRead;
					if (key.equals("") && !Utils.fileExists(kdbFile))
						key = "XPTO";
					logMessage("Project " + project + " created!");
					if (createDatabase)
					{
						if ((repair == 0) && (importMode == 2))
						{
							new File(kdbFile).delete();
							new File(kdbFile + "-journal").delete();
						}
						if (!dst.open(kdbFile, key, 1000, false, false))
						{
							logMessage("Error creating project " + project);
							src.close();
							hasError = true;
							continue;
						}
						if (!svr.createTables(src, dst, false))
						{
							logMessage("Error creating tables for project " + project);
							if (!key.equals(keyRead))
								dst.changeKey(keyRead);
							src.close();
							dst.close();
							hasError = true;
							continue;
						}
						if (!key.equals(keyRead))
							dst.changeKey(keyRead);
						// Import needs a .KDF beside the packages and happens only after the
						// tables are created and the key is final.
						if (Utils.fileExists(CDadosCarregados.dataFile))
						{
							answer = new IntHolder(-1);
							// importDataAuto answers "yes" (1) without a prompt; a prompt answer
							// other than 1 declines.
							if (importDataAuto)
								answer.value = 1;
							else
								Utils.showMessage("", "Do you wish to import data to this project?", this, handler, answer);
							if (answer.value == 1)
							{
								if (!svr.importData(src, dst))
								{
									logMessage("Error adding data to project " + project);
									src.close();
									dst.close();
									hasError = true;
									continue;
								}
								logMessage("Data added to project " + project);
							}
							else
							{
								// Declining clears both paths, so later steps see no data file for
								// this project.
								CDadosCarregados.dataFile = "";
								CDadosCarregados.projectFile = "";
							}
						}
						dst.close();
					}
					// Closed before the linked projects are handled, although processProject still
					// receives svr.
					svr.close();
					s = new DbCursor(src);
					String terVal = "";
					query = "Select TERVAL From MFTER Where TERPAR='LINKED_PROJECTS'";
					if (!s.execute(query))
					{
						logMessage("Error reading project " + project + " parameters!");
						src.close();
						continue;
					}
					else
					{
						s.moveFirst();
						if (!s.isEmpty())
							terVal = s.getString(0);
					}
						src.close();
						// A top-level project is marked as linked to itself.
						ServerSync.markLinked(project, project);
						String uCase = project.toUpperCase();
						p.value += uCase + ";";
						if (terVal.length() > 0)
						{
							// Linked projects of a top-level package are looked up in
							// filesDirPath/project, the folder it was just unpacked into.
							Tokenizer t = new Tokenizer(terVal, String.valueOf((char)2));
							while (t.hasMoreTokens())
							{
								String terLine = t.nextToken();
								Tokenizer line = new Tokenizer(terLine, String.valueOf((char)5));
								terPar = line.nextToken();
								boolean linkLevel = (Utils.toInt(line.nextToken()) != 0);
								if (terPar.length() > 0)
								{
									processProject(project, Utils.field(terPar, 0, (char)46), p, svr, linkLevel);
								}
							}
						}
				}
			}
		}
		logMessage("Synchronization finished!");
		// A server-side failure recorded in svr.failed also counts as an error for this run.
		hasError = hasError || svr.failed;
		handler.post(new ShowSyncControls2(this));
	}

	/**
	 * Posts a runnable to the UI thread, and does nothing until the adapter exists.
	 */
	void refreshList()
	{
		if (adapter != null)
			handler.post(new SyncDialogRunnable(this));
	}

	/**
	 * Safe to call from the background thread: the line is handed to the UI thread and never
	 * touches logLines directly. Null messages, such as an exception without a message, are
	 * dropped.
	 */
	void logMessage(String message)
	{
		if ((adapter == null) || (message == null))
			return;
		handler.post(new CSincronizarDlg_Message(this, message));
	}

	/**
	 * Always false, so no step is ever cancelled.
	 */
	boolean isCancelled()
	{
		return false;
	}

	/**
	 * Canonical paths resolve ".." parts and links before comparing. The added separator stops
	 * "/x/T" from matching "/x/T2/a". A path equal to the base itself, or any IOException, gives
	 * false.
	 */
	private static boolean isInsideDir(String baseDir, String path)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return target.startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

}
