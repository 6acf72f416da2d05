package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import garleno.doo.QSystem_demo.KClientDlg;
import garleno.doo.QSystem_demo.R;
import garleno.doo.QSystem_demo.StartTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		TestProjects.writeKzp(served, "Stock");
		TestProjects.write(new File(served, "Stock.KDF"), "[ITEMS]\nCODE\tNAME\tQTY\nA1\tBolt\t5\n");
	}

	@After
	public void tearDown()
	{
		CDadosCarregados.releaseProject();
		CDadosCarregados.firstForm = null;
		CDadosCarregados.commandLine = "";
		CDadosCarregados.projectStack = "";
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

	/** Command line 1 fetches the package and its data from the server and imports both. */
	@Test
	public void commandLineImportsAProjectFromTheServer() throws Exception
	{
		int port = TestProjects.startServer(served, "secret");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), KClientDlg.class);
		start.putExtra("COMMANDLINE", "1 Stock " + TestProjects.loopback() + " " + port + " 10 1 1 secret");

		KClientDlg main = Robolectric.buildActivity(KClientDlg.class, start).setup().get();
		ShadowLooper.idleMainLooper();

		ShadowActivity.IntentForResult sync = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("no import started", sync);
		assertEquals(1, sync.intent.getIntExtra("m_importAuto", 0));
		CSincronizarDlg dlg = Robolectric.buildActivity(CSincronizarDlg.class, sync.intent).setup().get();
		assertTrue(dlg.logLines.toString(), TestProjects.awaitAutoRun(dlg));
		assertEquals("A1|Bolt|5;", TestProjects.rows(new File(files, "Stock/Stock.KDB"), "Select CODE, NAME, QTY From ITEMS"));
	}
}
