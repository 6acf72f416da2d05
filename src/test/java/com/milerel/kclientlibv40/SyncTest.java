package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import garleno.doo.QSystem_demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Packages and data come from the sync server stand-in on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	File files;
	File served;

	@Before
	public void setUp() throws Exception
	{
		files = RuntimeEnvironment.getApplication().getFilesDir();
		CDadosCarregados.filesDirPath = files.getPath();
		CDadosCarregados.projectDb = null;
		CDadosCarregados.currentForm = null;
		CDadosCarregados.projectFile = "";
		CDadosCarregados.dataFile = "";
		served = Files.createTempDirectory("served").toFile();
		TestProjects.writeKzp(served, "Stock");
		TestProjects.write(new File(served, "Stock.KDF"), "[ITEMS]\nCODE\tNAME\tQTY\nA1\tBolt\t5\n");
	}

	@After
	public void tearDown()
	{
		if (CDadosCarregados.projectDb != null)
			CDadosCarregados.projectDb.close();
		CDadosCarregados.projectDb = null;
		CDadosCarregados.commandLine = "";
		CDadosCarregados.projectStack = "";
	}

	/**
	 * Opens the running project Host, whose MFSYN row 1 names the server, and CSincronizarDlg on
	 * it, with the folders KClientDlg made at the start.
	 */
	CSincronizarDlg openSyncDialog(int port, String commPassword) throws Exception
	{
		new File(files, "ToPDA").mkdirs();
		new File(files, "ToPC").mkdirs();
		File kpr = new File(files, "Host/Host.KPR");
		kpr.getParentFile().mkdirs();
		TestProjects.writeKpr(kpr, TestProjects.syncRow(port, commPassword));
		CDadosCarregados.projectDb = new Database();
		assertTrue(CDadosCarregados.projectDb.open(kpr.getPath(), "", 1000, false, true));
		return Robolectric.buildActivity(CSincronizarDlg.class,
				new Intent(RuntimeEnvironment.getApplication(), CSincronizarDlg.class)).setup().get();
	}

	@Test
	public void syncButtonSendsToPcAndFetchesAndImportsANewPackage() throws Exception
	{
		int port = TestProjects.startServer(served, "secret");
		TestProjects.write(new File(files, "ToPC/counts.txt"), "A1 4");
		CSincronizarDlg dlg = openSyncDialog(port, "secret");

		dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).performClick();
		TestProjects.awaitLine(dlg, "Synchronization finished!");

		assertTrue(new File(files, "Stock/Stock.KPR").isFile());
		assertTrue(new File(files, "Stock/Stock.KDB").isFile());
		assertTrue(new File(files, "ToPDA/Stock.KDF").isFile());
		assertFalse(new File(files, "ToPC/counts.txt").exists());
		assertEquals("A1 4", new String(Files.readAllBytes(new File(served, "FromPDA/0/counts.txt").toPath())));
	}

	@Test
	public void aRefusedLoginIsReportedAndNothingMoves() throws Exception
	{
		int port = TestProjects.startServer(served, "secret");
		TestProjects.write(new File(served, "users.properties"), "user=other\n");
		TestProjects.write(new File(files, "ToPC/counts.txt"), "A1 4");

		// Wrong user password: the server refuses the login; the box tells the sync failed.
		CSincronizarDlg dlg = openSyncDialog(port, "secret");
		dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).performClick();
		TestProjects.answerBox("Error synchronizing with server!");
		TestProjects.awaitLine(dlg, "Synchronization finished!");
		assertTrue(dlg.logLines.toString(), dlg.logLines.contains("Wrong user or password"));

		// Wrong communication password: the sealed login cannot be opened, the server hangs up.
		new File(served, "users.properties").delete();
		tearDown();
		dlg = openSyncDialog(port, "guess");
		dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).performClick();
		TestProjects.answerBox("Error synchronizing with server!");
		TestProjects.awaitLine(dlg, "Synchronization finished!");
		assertTrue(dlg.logLines.toString(), dlg.logLines.toString().contains("Error connecting to server"));

		assertFalse(new File(files, "Stock").exists());
		assertTrue(new File(files, "ToPC/counts.txt").exists());
	}

	@Test
	public void pageTableReadsAnOutsideDatabaseThroughTheServer() throws Exception
	{
		SQLiteDatabase shop = SQLiteDatabase.openOrCreateDatabase(new File(served, "shop.db"), null);
		shop.execSQL("CREATE TABLE ITEMS (NAME TEXT, QTY NUMERIC)");
		shop.execSQL("INSERT INTO ITEMS VALUES ('Bolt', 12), ('Nut', 7), ('Axle', 3)");
		shop.close();
		int port = TestProjects.startServer(served, "secret");
		// Table control 1 runs its SQL on MFODB database 1, which server 1 (MFSYN) relays.
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 9, 10, ", PGDTPC, PGDCTB, PGDDBP, PGDSLT", ", '3', '1', '', 'Select NAME, QTY From ITEMS Order By NAME'"),
				"INSERT INTO MFPTD (PTDIDC, PTDPAR, PTDORD, PTDTXT, PTDWDT, PTDVAR, PTDLVR, PTDIND, PTDIPT, PTDVSB) VALUES "
						+ "(1, 0, 1, 'Name', '200', '-1', '-1', '1', '1', '1'), (1, 0, 2, 'Qty', '80', '-1', '-1', '2', '2', '1')",
				"INSERT INTO MFODB (ODBIDP, ODBTYP, ODBNUM, ODBDBN, ODBUAQ) VALUES (1, 3, 1, 'shop.db', '1')",
				TestProjects.syncRow(port, "secret") }, new String[0]);
		ListTableControl table = ProjectFixture.show(2).controlList.typeNineControls[0];
		long end = System.currentTimeMillis() + 10000;
		while ((table.listView.getAdapter() == null) || (table.listView.getAdapter().getCount() < 3))
		{
			assertTrue("the rows did not arrive", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(table.queryHandle.isLocal);
		assertEquals("Axle", table.getCell(0, 0));
		assertEquals("12", table.getCell(1, 1));
		assertEquals("Nut", table.getCell(2, 0));
		ProjectFixture.close();
	}
}
