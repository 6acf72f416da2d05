package com.milerel.kclientlibv40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import garleno.doo.QSystem_demo.KClientDlg;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CSincronizarDlg imports a package waiting in ToPDA, as KClientDlg starts it. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest
{
	File files;
	File toPda;
	CSincronizarDlg dlg;

	/** The program's start: its folders and database (the embedded package waits in ToPDA too). */
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(KClientDlg.class).setup();
		files = RuntimeEnvironment.getApplication().getFilesDir();
		toPda = new File(files, "ToPDA");
	}

	/**
	 * Stock.KZP (with more in its KPR) and, unless null, Stock.KDF go to ToPDA; then the import
	 * runs and must end as ok tells (finished or failed).
	 */
	void importStock(boolean ok, String kdf, String... more) throws Exception
	{
		TestProjects.writeKzp(toPda, "Stock", more);
		if (kdf != null)
			TestProjects.write(new File(toPda, "Stock.KDF"), kdf);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CSincronizarDlg.class);
		intent.putExtra("m_importAuto", 1);
		intent.putExtra("m_importDataAuto", true);
		intent.putExtra("m_createDataBase", true);
		dlg = Robolectric.buildActivity(CSincronizarDlg.class, intent).setup().get();
		assertEquals(dlg.logLines.toString(), ok, TestProjects.awaitAutoRun(dlg));
	}

	/** Asked whether to load the data file, No leaves the project without its data and the file waiting. */
	@Test
	public void noToTheDataQuestionLeavesTheDataFile() throws Exception
	{
		TestProjects.writeKzp(toPda, "Stock");
		TestProjects.write(new File(toPda, "Stock.KDF"), "[ITEMS]\nCODE\tNAME\tQTY\nA1\tBolt\t5\n");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CSincronizarDlg.class);
		intent.putExtra("m_importAuto", 1);
		intent.putExtra("m_createDataBase", true);
		dlg = Robolectric.buildActivity(CSincronizarDlg.class, intent).setup().get();
		TestProjects.answerBox("Do you wish to import data to this project?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dlg.logLines.toString(), TestProjects.awaitAutoRun(dlg));
		assertEquals("", items());
		assertTrue(new File(toPda, "Stock.KDF").exists());
	}

	String items()
	{
		return TestProjects.rows(new File(files, "Stock/Stock.KDB"), "Select CODE, NAME, QTY From ITEMS Order By CODE");
	}

	@Test
	public void importsAPackageAndItsDataIntoTheProjectFolder() throws Exception
	{
		// UTF-8 after a byte order mark
		importStock(true, "\uFEFF[ITEMS]\nCODE\tNAME\tQTY\nA1\tBolt\t5\nB2\tNüt\t7\n");

		assertTrue(new File(files, "Stock/Stock.KPR").isFile());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(files, "Stock/Stock.KIU/1000").toPath()));
		assertEquals("A1|Bolt|5;B2|Nüt|7;", items());
		// Both files are used up.
		assertFalse(new File(toPda, "Stock.KZP").exists());
		assertFalse(new File(toPda, "Stock.KDF").exists());
	}

	@Test
	public void dataFileValuesAreUnescapedAndUnknownTablesOrColumnsRefused() throws Exception
	{
		importStock(true, "[ITEMS]\r\nQTY\tCODE\tNAME\r\n\r\n1\t\\[x\ta\\tb\\\\c\\nd\n2\tE\t\\N\n");
		assertEquals("1|[x|a\tb\\c\nd;2|E|null;", TestProjects.rows(new File(files, "Stock/Stock.KDB"),
				"Select QTY, CODE, NAME From ITEMS Order By QTY"));

		// A table the project does not define: nothing changes, the data file waits.
		importStock(false, "[ITEMS]\nCODE\nZ9\n[USERS]\nNAME\nx\n");
		assertTrue(dlg.logLines.toString(), dlg.logLines.toString().contains("USERS is not a table of the project"));
		assertEquals(2, items().split(";").length);
		assertTrue(new File(toPda, "Stock.KDF").exists());

		// A column it does not define.
		importStock(false, "[ITEMS]\nCODE\tPRICE\nZ9\t1\n");
		assertTrue(dlg.logLines.toString(), dlg.logLines.toString().contains("ITEMS.PRICE is not a column of the project"));
		assertEquals(2, items().split(";").length);
	}

	/**
	 * A new run on the same screen empties the log that the list shows, on the UI thread: until
	 * that thread runs, the list keeps the lines the list view was told of.
	 */
	@Test
	public void aNewRunEmptiesTheLogOnTheUiThread() throws Exception
	{
		importStock(false, "[ITEMS]\nCODE\tPRICE\nZ9\t1\n");
		int shown = dlg.adapter.getCount();
		dlg.findViewById(garleno.doo.QSystem_demo.R.id.CSincronizarDlg_ButtonImportFromSD).performClick();
		// The run begins by resetting hasError; its first steps go on meanwhile.
		while (dlg.hasError)
			Thread.sleep(1);
		Thread.sleep(200);
		assertEquals(shown, dlg.adapter.getCount());

		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.logLines.toString(), dlg.logLines.toString().contains("ITEMS.PRICE"));
		TestProjects.awaitLine(dlg, "Synchronization finished!");
	}

	/** An empty data file holds no tables: the import ends well and uses it up. */
	@Test
	public void anEmptyDataFileIsImported() throws Exception
	{
		importStock(true, "");
		assertFalse(new File(toPda, "Stock.KDF").exists());
	}

	@Test
	public void aColumnAddedToTheProjectKeepsTheRows() throws Exception
	{
		importStock(true, "[ITEMS]\nCODE\tNAME\tQTY\nA1\tBolt\t5\n");

		importStock(true, null, "INSERT INTO MFTBC (TBCIDO, TBCCOL, TBCTYP, TBCKEY) VALUES (1, 'PRICE', 3, 0)");

		assertEquals("A1|Bolt|5|null;", TestProjects.rows(new File(files, "Stock/Stock.KDB"), "Select CODE, NAME, QTY, PRICE From ITEMS"));
	}

	@Test
	public void lzmaRoundTrip() throws Exception
	{
		byte[] data = new byte[200000];
		Random r = new Random(7);
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) ((i % 1000 < 500) ? 'a' + r.nextInt(4) : r.nextInt(256));
		File in = new File(files, "in.bin");
		File packed = new File(files, "in.lzma");
		File out = new File(files, "out.bin");
		Files.write(in.toPath(), data);

		LzmaFileCodec.compress(in.getPath(), packed.getPath(), 5);
		LzmaFileCodec.decompress(packed.getPath(), out.getPath());

		assertTrue(packed.length() < data.length);
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
	}
}
