/*
 * Robolectric tests of Database and DbCursor on SQLite files in the app's files directory. The
 * create helper deletes any old file, opens a Database and runs the given statements through a
 * DbCursor, failing with the reported lastError. The tests cover walking rows and reading MFTER
 * properties, an exclusive hold shared between two connections, and attaching an outside SQLite
 * file through DbConnection. release runs after each test because the last test sets
 * CDadosCarregados' static databases.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Database and DbCursor as the program opens, reads and holds its files. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

	@After
	public void release() {
		// Also drops the attachments made through CDadosCarregados, which the last test checks
		// directly.
		CDadosCarregados.releaseProject();
	}

	private Database create(String name, String... sql) {
		// The delete means CREATE TABLE statements never meet a file left by an earlier run.
		new File(dir, name).delete();
		Database db = new Database();
		// Each assertion message carries lastError, so a failed open or statement reports the
		// SQLite reason.
		assertTrue(db.lastError, db.open(new File(dir, name).getPath(), "", 1000, false, false));
		DbCursor c = new DbCursor(db);
		for (String s : sql)
			assertTrue(s + ": " + c.lastError, c.execute(s));
		return db;
	}

	/** Rows are walked as openProject walks them; properties come from MFTER; failures say why. */
	@Test
	public void cursorRowsAndProjectProperties() {
		Database kpr = create("P.KPR", "CREATE TABLE MFTER (TERPAR TEXT PRIMARY KEY, TERVAL TEXT)",
				"INSERT INTO MFTER VALUES ('DEF_LANG', '2'), ('EMPTY', NULL)",
				"CREATE TABLE T (A TEXT, B NUMERIC, C REAL)", "INSERT INTO T VALUES ('x', 20, 2.5), (NULL, NULL, NULL)");
		DbCursor c = new DbCursor(kpr);
		// Utils.getProperty reads MFTER: a stored value comes back as is, a NULL value and a
		// missing key both come back as "", and a null holder means no error is reported.
		assertEquals("2", Utils.getProperty(c, "DEF_LANG", null));
		assertEquals("", Utils.getProperty(c, "EMPTY", null));
		assertEquals("", Utils.getProperty(c, "NONE", null));

		// SQLite sorts NULL lowest, so Desc puts the 'x' row first and the NULL row last.
		assertTrue(c.execute("Select A, B, C From T Order By A Desc"));
		// After execute no row is current, so callers must call moveNext before reading.
		assertTrue("no row is current before the first move", c.isEof());
		c.moveNext();
		assertEquals("x|20|2.5", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		c.moveNext();
		assertFalse(c.isEof());
		// NULL columns are read as "".
		assertEquals("", c.getString(0));
		c.moveNext();
		assertTrue(c.isEof());
		// Reading past the last row gives "" rather than failing.
		assertEquals("", c.getString(0));

		// A failed execute returns false, keeps the SQLite message in lastError and leaves the
		// cursor at eof.
		assertFalse(c.execute("Select A From NOPE"));
		assertTrue(c.lastError, c.lastError.contains("no such table"));
		assertTrue(c.isEof());
		Database kdb = create("P.KDB");
		StringHolder error = new StringHolder("");
		// A KDB without MFTER yields "" and puts a message naming MFTER into the holder.
		assertEquals("", Utils.getProperty(new DbCursor(kdb), "DEF_LANG", error));
		assertTrue(error.value, error.value.contains("MFTER"));
		kdb.close();
		// Executing on a closed Database returns false.
		assertFalse(new DbCursor(kdb).execute("Select 1"));
		kpr.close();
	}

	/** The KPR's exclusive hold: given back by commitTransaction, taken again by beginExclusiveTransaction. */
	@Test
	public void exclusiveHoldIsGivenBackAndTakenAgain() {
		// The file is created and closed first so that both connections below open the same
		// existing file.
		create("H.KPR", "CREATE TABLE MFTER (TERPAR TEXT, TERVAL TEXT)").close();
		Database held = new Database();
		// Opened with both flags true, which gives the exclusive hold that commitTransaction gives
		// back next.
		assertTrue(held.open(new File(dir, "H.KPR").getPath(), "", 1000, true, true));
		DbCursor c = new DbCursor(held);
		assertTrue(c.commitTransaction());

		Database other = new Database();
		// This open and the insert after it only succeed because the hold was given back.
		assertTrue(other.lastError, other.open(new File(dir, "H.KPR").getPath(), "", 0, false, true));
		DbCursor o = new DbCursor(other);
		assertTrue(o.lastError, o.execute("INSERT INTO MFTER VALUES ('A', '1')"));
		// The holding connection reads the row the other connection committed.
		assertEquals("1", Utils.getProperty(c, "A", null));

		assertTrue(c.beginExclusiveTransaction());
		// Once beginExclusiveTransaction has taken the hold again, the other connection's write
		// fails.
		assertFalse("written while held", o.execute("INSERT INTO MFTER VALUES ('B', '2')"));
		assertTrue(c.execute("INSERT INTO MFTER VALUES ('C', '3')"));
		// Inside its own transaction the holder reads its own uncommitted row.
		assertEquals("3", Utils.getProperty(c, "C", null));
		other.close();
		held.close();
	}

	/** An SQLite database of MFODB is attached to the KDB once and read as name.table (DbConnection). */
	@Test
	public void outsideSqliteDatabaseIsAttachedOnce() {
		// The outside file is closed before it is attached through the KDB.
		create("sales.db", "CREATE TABLE ITEMS (NAME TEXT)", "INSERT INTO ITEMS VALUES ('Bolt')").close();
		// DbConnection reads MFODB from the static projectDb and attaches to dataDb. Row 1 points
		// at sales.db, while row 2 points into a directory that does not exist.
		CDadosCarregados.projectDb = create("O.KPR",
				"CREATE TABLE MFODB (ODBIDP INTEGER PRIMARY KEY, ODBTYP INTEGER, ODBNUM INTEGER, ODBODB TEXT, ODBDBN TEXT, "
						+ "ODBOUS TEXT, ODBOPW TEXT, ODBOLP TEXT, ODBPRT TEXT, ODBCST TEXT, ODBLTM TEXT, ODBRTM TEXT, "
						+ "ODBUAQ TEXT, ODBNLO TEXT, ODBPRF TEXT, ODBPTH TEXT)",
				"INSERT INTO MFODB (ODBIDP, ODBTYP, ODBNUM, ODBDBN, ODBPTH) VALUES (1, 3, 0, 'sales', '" + new File(dir, "sales.db").getPath() + "')",
				"INSERT INTO MFODB (ODBIDP, ODBTYP, ODBNUM, ODBDBN, ODBPTH) VALUES (2, 3, 0, 'lost', '" + new File(dir, "no/such/dir/x.db").getPath() + "')");
		CDadosCarregados.dataDb = create("O.KDB");

		// A second pass must reuse the attachment: SQLite refuses to ATTACH a second database
		// under a schema name already in use.
		for (int i = 0; i < 2; i++) {
			DbConnection q = new DbConnection();
			assertTrue(q.errorMessage, q.loadOdbcConfig("", "1", "", true));
			// The prefix is ODBDBN followed by a dot, ready to go before a table name.
			assertEquals("sales.", q.schemaPrefix);
			assertTrue(q.errorMessage, q.execute("Select NAME From " + q.schemaPrefix + "ITEMS"));
			assertTrue(q.moveFirst());
			assertEquals("Bolt", q.getColumn(0));
		}
		// Called with the upper-case name, the check still finds the lower-case 'sales'.
		assertTrue(CDadosCarregados.isDatabaseAttached("SALES"));

		DbConnection lost = new DbConnection();
		assertFalse(lost.loadOdbcConfig("", "2", "", true));
		// A failed attach reports -101, and nothing is recorded as attached.
		assertEquals(-101, lost.errorCode);
		assertFalse(CDadosCarregados.isDatabaseAttached("lost"));

		CDadosCarregados.releaseProject();
		// releaseProject clears the record of attached databases.
		assertFalse(CDadosCarregados.isDatabaseAttached("sales"));
	}
}
