package com.milerel.kclientlibv40;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test data for the import and sync tests: project files built with SQL, packages, the server. */
final class TestProjects
{
	/** The MF tables the import, sync and outside-database code read (as in QSystem_demo.sql). */
	static final String[] SCHEMA = {
		"CREATE TABLE MFTER (TERPAR TEXT PRIMARY KEY, TERVAL TEXT)",
		"CREATE TABLE MFTAB (TABIDO INTEGER PRIMARY KEY, TABTAB TEXT, TABIDP INTEGER)",
		"CREATE TABLE MFTBC (TBCIDO INTEGER, TBCCOL TEXT, TBCTYP INTEGER, TBCKEY INTEGER, TBCMSK TEXT, TBCIMK TEXT)",
		"CREATE TABLE MFODB (ODBIDP INTEGER PRIMARY KEY, ODBTYP INTEGER, ODBNUM INTEGER, ODBODB TEXT, ODBDBN TEXT, "
			+ "ODBOUS TEXT, ODBOPW TEXT, ODBOLP TEXT, ODBPRT TEXT, ODBCST TEXT, ODBLTM TEXT, ODBRTM TEXT, "
			+ "ODBUAQ TEXT, ODBNLO TEXT, ODBPRF TEXT, ODBPTH TEXT)",
		"CREATE TABLE MFSYN (SYNNUM INTEGER PRIMARY KEY, SYNTIP TEXT, SYNPRT TEXT, SYNBDR TEXT, SYNPAR TEXT, "
			+ "SYNDTB TEXT, SYNSTB TEXT, SYNFLX TEXT, SYNTMO TEXT, SYNTNT TEXT, SYNTMW TEXT, SYNREC TEXT, "
			+ "SYNALT TEXT, SYNNOM TEXT, SYNSRV TEXT, SYNTEL TEXT, SYNUSR TEXT, SYNPWD TEXT, SYNMPW TEXT, "
			+ "SYNCMG TEXT, SYNENC TEXT)" };

	/** Table ITEMS (CODE text key, NAME text, QTY number) and the given extra statements. */
	static void writeKpr(File kpr, String... more)
	{
		kpr.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(kpr, null);
		for (String sql : SCHEMA)
			db.execSQL(sql);
		db.execSQL("INSERT INTO MFTAB VALUES (1, 'ITEMS', 0)");
		db.execSQL("INSERT INTO MFTBC (TBCIDO, TBCCOL, TBCTYP, TBCKEY) VALUES (1, 'CODE', 1, 1), (1, 'NAME', 1, 0), (1, 'QTY', 2, 0)");
		for (String sql : more)
			db.execSQL(sql);
		db.close();
	}

	/** The MFSYN row 1 of a server on the loopback address. */
	static String syncRow(int port, String commPassword)
	{
		return "INSERT INTO MFSYN (SYNNUM, SYNTIP, SYNPRT, SYNSRV, SYNTMO, SYNTNT, SYNTMW, SYNREC, SYNUSR, SYNPWD, SYNMPW, SYNENC) "
			+ "VALUES (1, '3', '" + port + "', '" + loopback() + "', '10', '1', '0', 'N', 'user', 'pw', '" + commPassword + "', '1')";
	}

	/**
	 * The package name.KZP in dir: name.KPR (writeKpr with more), an empty name.KDB and
	 * name.KIU/1000, an entry in a folder that has no entry of its own.
	 */
	static File writeKzp(File dir, String name, String... more) throws IOException
	{
		File tmp = Files.createTempDirectory("kzp").toFile();
		File kpr = new File(tmp, name + ".KPR");
		writeKpr(kpr, more);
		File kdb = new File(tmp, name + ".KDB");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(kdb, null);
		db.execSQL("PRAGMA user_version = 1");
		db.close();
		dir.mkdirs();
		File kzp = new File(dir, name + ".KZP");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(kzp));
		z.putNextEntry(new ZipEntry(name + ".KPR"));
		z.write(Files.readAllBytes(kpr.toPath()));
		z.putNextEntry(new ZipEntry(name + ".KDB"));
		z.write(Files.readAllBytes(kdb.toPath()));
		z.putNextEntry(new ZipEntry(name + ".KIU/1000"));
		z.write(new byte[] { 1, 2, 3 });
		z.close();
		return kzp;
	}

	static File write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Runs the main looper until the automatic run of dlg ends: true when it finished the
	 * activity, false when it failed (its buttons given back, the dialog left open).
	 */
	static boolean awaitAutoRun(CSincronizarDlg dlg) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (dlg.isFinishing())
				return true;
			if (dlg.hasError && dlg.findViewById(garleno.doo.QSystem_demo.R.id.CSincronizarDlg_ButtonExit).isEnabled())
			{
				shadowOf(Looper.getMainLooper()).idle();
				return false;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the import did not end in time");
	}

	/** Runs the main looper until dlg's list shows line. */
	static void awaitLine(CSincronizarDlg dlg, String line) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!dlg.logLines.contains(line))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no line \"" + line + "\" in " + dlg.logLines);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until a message box shows message, then presses its OK (or Yes) button. */
	static void answerBox(String message) throws InterruptedException
	{
		answerBox(message, android.content.DialogInterface.BUTTON_POSITIVE);
	}

	/** As answerBox, pressing the button which (DialogInterface.BUTTON_...). */
	static void answerBox(String message, int which) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			android.app.AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
			if ((box != null) && box.isShowing() && message.equals(String.valueOf(shadowOf(box).getMessage())))
			{
				box.getButton(which).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no message box \"" + message + "\"");
			Thread.sleep(10);
		}
	}

	/** The rows of sql on the SQLite file, each row's columns joined with '|', rows with ';'. */
	static String rows(File file, String sql)
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		android.database.Cursor c = db.rawQuery(sql, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
		{
			for (int i = 0; i < c.getColumnCount(); i++)
				b.append(i > 0 ? "|" : "").append(c.getString(i));
			b.append(';');
		}
		c.close();
		db.close();
		return b.toString();
	}

	static String loopback()
	{
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * Starts the sync server stand-in (stubs/syncserver, its main as the README command runs it)
	 * on a free loopback port serving folder; it is loaded by the class path's own loader, outside
	 * Robolectric's, and runs until the JVM ends.
	 */
	static int startServer(File folder, String commPassword) throws Exception
	{
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = probe.getLocalPort();
		probe.close();
		ClassLoader app = ClassLoader.getSystemClassLoader();
		// Its JDBC driver registers from the same loader, whichever loader set DriverManager up.
		Class.forName("org.sqlite.JDBC", true, app);
		Method main = app.loadClass("syncserver.SyncServer").getMethod("main", String[].class);
		Thread t = new Thread(() -> {
			try
			{
				main.invoke(null, (Object) new String[] { folder.getPath(), String.valueOf(port), commPassword });
			}
			catch (ReflectiveOperationException e)
			{
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.setContextClassLoader(app);
		t.start();
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
			{
				return port;
			}
			catch (IOException e)
			{
				assertTrue("the sync server did not start", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		}
	}
}
