/*
 * Checks that a page's table control fetches its rows from a database outside the project through
 * the sync server. The test writes shop.db with three ITEMS rows into a temporary folder and
 * starts the server on that folder. It opens a project whose MFODB row names shop.db and whose
 * MFSYN row points at the server's port. It then pumps the main looper until the table holds the
 * three rows and checks their order and cells.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Outside databases reached through the sync server stand-in on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	/** Table control 1 runs its SQL on MFODB database 1, which server 1 of the project (MFSYN) relays, logged in as its user. */
	@Test
	public void pageTableReadsAnOutsideDatabaseThroughTheServer() throws Exception
	{
		File served = Files.createTempDirectory("served").toFile();
		SQLiteDatabase shop = SQLiteDatabase.openOrCreateDatabase(new File(served, "shop.db"), null);
		shop.execSQL("CREATE TABLE ITEMS (NAME TEXT, QTY NUMERIC)");
		shop.execSQL("INSERT INTO ITEMS VALUES ('Bolt', 12), ('Nut', 7), ('Axle', 3)");
		shop.close();
		// The user and password must match the SYNUSR and SYNPWD values written by syncRow, 'user'
		// and 'pw'.
		TestProjects.write(new File(served, "users.properties"), "user=pw\n");
		int port = TestProjects.startServer(served, "secret");
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 9, 10, ", PGDTPC, PGDCTB, PGDDBP, PGDSLT", ", '3', '1', '', 'Select NAME, QTY From ITEMS Order By NAME'"),
				"INSERT INTO MFPTD (PTDIDC, PTDPAR, PTDORD, PTDTXT, PTDWDT, PTDVAR, PTDLVR, PTDIND, PTDIPT, PTDVSB) VALUES "
						+ "(1, 0, 1, 'Name', '200', '-1', '-1', '1', '1', '1'), (1, 0, 2, 'Qty', '80', '-1', '-1', '2', '2', '1')",
				"INSERT INTO MFODB (ODBIDP, ODBTYP, ODBNUM, ODBDBN, ODBUAQ) VALUES (1, 3, 1, 'shop.db', '1')",
				TestProjects.syncRow(port, "secret") }, new String[0]);
		ListTableControl table = ProjectFixture.show(2).controlList.typeNineControls[0];
		long end = System.currentTimeMillis() + 10000;
		// Rows arrive asynchronously; idling the main looper applies the posted adapter updates,
		// within a 10 second limit.
		while ((table.listView.getAdapter() == null) || (table.listView.getAdapter().getCount() < 3))
		{
			assertTrue("the rows did not arrive", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(table.queryHandle.isLocal);
		// Order By NAME gives Axle, Bolt, Nut, so cell (1, 1) is Bolt's quantity, 12.
		assertEquals("Axle", table.getCell(0, 0));
		assertEquals("12", table.getCell(1, 1));
		assertEquals("Nut", table.getCell(2, 0));
		ProjectFixture.close();
	}
}
