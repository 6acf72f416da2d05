package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import garleno.doo.QSystem_demo.KClientDlg;
import garleno.doo.QSystem_demo.R;
import garleno.doo.QSystem_demo.StartTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The project-grid edition: the build run with -Dapp.package=com.milerel.kclientv40, which gives
 * KClientDlg that package name (the default run leaves these tests out).
 */
@RunWith(RobolectricTestRunner.class)
public class GridEditionTest
{
	File files;
	File served;

	@Before
	public void setUp() throws Exception
	{
		assertEquals("com.milerel.kclientv40", RuntimeEnvironment.getApplication().getPackageName());
		files = RuntimeEnvironment.getApplication().getFilesDir();
		served = Files.createTempDirectory("served").toFile();
	}

	@After
	public void tearDown()
	{
		CDadosCarregados.releaseProject();
		CDadosCarregados.firstForm = null;
		CDadosCarregados.commandLine = "";
		CDadosCarregados.projectStack = "";
	}

	/**
	 * The server's Stock.KZP (the demo project with table ITEMS: CODE key, NAME, QTY) and its data
	 * file Stock.KDF.
	 */
	void serveStock() throws Exception
	{
		File tmp = Files.createTempDirectory("stock").toFile();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(tmp, "Stock.KPR"), null);
		for (String statement : ProjectFixture.demo(new String[] { "INSERT INTO MFTAB VALUES (1, 'ITEMS', 0)",
				"INSERT INTO MFTBC (TBCIDO, TBCCOL, TBCTYP, TBCKEY) VALUES (1, 'CODE', 1, 1), (1, 'NAME', 1, 0), (1, 'QTY', 2, 0)" }))
			if (!statement.trim().isEmpty())
				db.execSQL(statement);
		db.close();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "Stock.KZP"))))
		{
			zip.putNextEntry(new ZipEntry("Stock.KPR"));
			zip.write(Files.readAllBytes(new File(tmp, "Stock.KPR").toPath()));
		}
		TestProjects.write(new File(served, "Stock.KDF"), "[ITEMS]\nCODE\tNAME\tQTY\nA1\tBolt\t5\n");
	}

	/** <files>/KClient.db, the program's database, with server 1 on the loopback address (user "user", password "pw"). */
	void serverOne(int port, String commPassword)
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(files, "KClient.db"), null);
		db.execSQL(TestProjects.SCHEMA[4].replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
		db.execSQL(TestProjects.syncRow(port, commPassword).replace("INSERT INTO", "INSERT OR REPLACE INTO"));
		db.close();
	}

	/** The grid's Synchronize button: the sync dialog it opens (request 3). */
	static CSincronizarDlg synchronize(KClientDlg main)
	{
		main.findViewById(R.id.project_SyncronizeButton).performClick();
		ShadowActivity.IntentForResult sync = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, sync.requestCode);
		return Robolectric.buildActivity(CSincronizarDlg.class, sync.intent).setup().get();
	}

	/**
	 * On a clean start (no project, no server), Synchronize opens the sync dialog; its Server screen
	 * saves server 1 in the program's database; Sync sends ToPC/ and fetches the package and its
	 * data file, which are imported (the data on the user's Yes); the grid then lists the project
	 * and opens it with its data.
	 */
	@Test
	public void syncButtonOnACleanStartImportsWhatTheServerHolds() throws Exception
	{
		serveStock();
		TestProjects.write(new File(served, "users.properties"), "ann=pw1\n");
		int port = TestProjects.startServer(served, "secret");
		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).setup().get();
		TestProjects.write(new File(files, "ToPC/counts.txt"), "A1 4");
		CSincronizarDlg dlg = synchronize(main);
		TextView address = (TextView) dlg.findViewById(R.id.CSincronizarDlg_LabelAddress);
		assertEquals("Server not configured!", address.getText().toString());

		dlg.findViewById(R.id.CSincronizarDlg_ButtonServer).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(dlg).getNextStartedActivityForResult();
		CSincronizarServerDlg server = Robolectric.buildActivity(CSincronizarServerDlg.class, settings.intent).setup().get();
		String[] values = { "Office", TestProjects.loopback(), String.valueOf(port), "ann", "pw1", "secret", "10", "1", "0" };
		for (int i = 0; i < values.length; i++)
			server.fields[i].setText(values[i]);
		server.encrypted.setChecked(true);
		PageActionsTest.find(server.getWindow().getDecorView(), android.widget.Button.class, "OK").performClick();
		assertTrue(server.isFinishing());
		dlg.onActivityResult(settings.requestCode, shadowOf(server).getResultCode(), null);
		assertEquals(TestProjects.loopback() + ":" + port, address.getText().toString());

		dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).performClick();
		TestProjects.answerBox("Do you wish to import data to this project?");
		TestProjects.awaitLine(dlg, "Synchronization finished!");
		assertEquals("A1 4", new String(Files.readAllBytes(new File(served, "FromPDA/0/counts.txt").toPath())));
		assertFalse(new File(files, "ToPC/counts.txt").exists());
		// The run showed its progress, under the title Synchronization, and closed it.
		boolean shown = false;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog2 && ((ProgressDialog2) d).titleView.getText().toString().startsWith("Synchronization"))
				shown = !d.isShowing();
		assertTrue(shown);

		dlg.findViewById(R.id.CSincronizarDlg_ButtonExit).performClick();
		main.onActivityResult(3, shadowOf(dlg).getResultCode(), null);
		GridView grid = (GridView) main.findViewById(R.id.projectGridView);
		assertEquals("Stock", grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("project not opened", page);
		assertEquals(1, page.intent.getIntExtra("PAGIDJ", 0));
		assertEquals("A1|Bolt|5|null;", TestProjects.rows(new File(files, "Stock/Stock.KDB"), "Select CODE, NAME, QTY, M_SYN From ITEMS"));
	}

	/** A login the server refuses, or a wrong communication password: the sync fails and nothing moves. */
	@Test
	public void aRefusedLoginIsReportedAndNothingMoves() throws Exception
	{
		serveStock();
		int port = TestProjects.startServer(served, "secret");
		TestProjects.write(new File(served, "users.properties"), "user=other\n");
		serverOne(port, "secret");
		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).setup().get();
		TestProjects.write(new File(files, "ToPC/counts.txt"), "A1 4");

		// Wrong user password: the server refuses the login; the box tells the sync failed.
		CSincronizarDlg dlg = synchronize(main);
		dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).performClick();
		TestProjects.answerBox("Error synchronizing with server!");
		TestProjects.awaitLine(dlg, "Synchronization finished!");
		assertTrue(dlg.logLines.toString(), dlg.logLines.contains("Wrong user or password"));

		// Wrong communication password: the sealed login cannot be opened, the server hangs up.
		new File(served, "users.properties").delete();
		serverOne(port, "guess");
		dlg = synchronize(main);
		dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).performClick();
		TestProjects.answerBox("Error synchronizing with server!");
		TestProjects.awaitLine(dlg, "Synchronization finished!");
		assertTrue(dlg.logLines.toString(), dlg.logLines.toString().contains("Error connecting to server"));

		assertFalse(new File(files, "Stock").exists());
		assertTrue(new File(files, "ToPC/counts.txt").exists());
	}

	/** The grid lists the installed projects; a long press makes a shortcut, a tap opens one at its first page. */
	@Test
	public void gridListsTheProjectsAndATapOpensOne() throws Exception
	{
		StartTest.install("QSystem_demo");
		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).setup().get();
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) main.findViewById(R.id.projectGridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("QSystem_demo", grid.getAdapter().getItem(0));

		// A long press puts a shortcut that starts the app on this project.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("QSystem_demo", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("COMMANDLINE"));

		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("project not opened", page);
		assertEquals(CMyFormDlg.class.getName(), page.intent.getComponent().getClassName());
		assertEquals(1, page.intent.getIntExtra("PAGIDJ", 0));
	}

	/**
	 * Command line 1 fetches the package and its data from the server, logged in as server 1 of
	 * the program's database, and imports both; back at the front, the launcher opens the project.
	 */
	@Test
	public void commandLineImportsAProjectFromTheServer() throws Exception
	{
		serveStock();
		TestProjects.write(new File(served, "users.properties"), "user=pw\n");
		int port = TestProjects.startServer(served, "secret");
		serverOne(port, "secret");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), KClientDlg.class);
		start.putExtra("COMMANDLINE", "1 Stock " + TestProjects.loopback() + " " + port + " 10 1 1 secret");

		ActivityController<KClientDlg> launcher = Robolectric.buildActivity(KClientDlg.class, start).setup();
		KClientDlg main = launcher.get();
		ShadowLooper.idleMainLooper();

		ShadowActivity.IntentForResult sync = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("no import started", sync);
		assertEquals(1, sync.intent.getIntExtra("m_importAuto", 0));
		// As on a device: the launcher stops behind the import and comes back to the front with its result.
		CSincronizarDlg dlg = StartTest.cover(launcher, CSincronizarDlg.class, sync.intent).get();
		assertTrue(dlg.logLines.toString(), TestProjects.awaitAutoRun(dlg));
		assertEquals("A1|Bolt|5;", TestProjects.rows(new File(files, "Stock/Stock.KDB"), "Select CODE, NAME, QTY From ITEMS"));
		StartTest.uncover(launcher, sync.intent, dlg);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("project not opened", page);
		assertEquals(1, page.intent.getIntExtra("PAGIDJ", 0));
	}
}
