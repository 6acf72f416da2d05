package garleno.doo.QSystem_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.milerel.kclientlibv40.CDadosCarregados;
import com.milerel.kclientlibv40.Database;
import com.milerel.kclientlibv40.DbCursor;
import com.milerel.kclientlibv40.StringHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The project and data databases as KClientDlg.openProject holds them: the KPR opened with the
 * exclusive hold, the sub-projects of LINKED_PROJECTS attached to both files (the hold given back
 * while attaching and taken again after), and detached again when the project closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SubProjectTest {

	private final Database kpr = new Database();
	private final Database kdb = new Database();

	@After
	public void closeFiles() {
		kpr.close();
		kdb.close();
		CDadosCarregados.subProjectCount = 0;
		CDadosCarregados.subProjectNames = "";
	}

	/** name.KPR with MFTER LINKED_PROJECTS = links, and name.KDB with table ITEMS holding one row, name. */
	private static void project(File dir, String name, String links) {
		new File(dir, name + ".KPR").delete();
		new File(dir, name + ".KDB").delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name + ".KPR"), null);
		db.execSQL("CREATE TABLE MFTER (TERPAR TEXT PRIMARY KEY, TERVAL TEXT)");
		db.execSQL("INSERT INTO MFTER VALUES ('LINKED_PROJECTS', ?)", new Object[] { links });
		db.execSQL("INSERT INTO MFTER VALUES ('NAME', ?)", new Object[] { name });
		db.close();
		db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name + ".KDB"), null);
		db.execSQL("CREATE TABLE ITEMS (NAME TEXT)");
		db.execSQL("INSERT INTO ITEMS VALUES (?)", new Object[] { name });
		db.close();
	}

	private static String read(Database db, String sql) {
		DbCursor c = new DbCursor(db);
		assertTrue(sql + ": " + c.lastError, c.execute(sql));
		c.moveFirst();
		return c.getString(0);
	}

	@Test
	public void subProjectsAreAttachedToBothFilesUnderTheExclusiveHoldAndDetachedAgain() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Main");
		dir.mkdirs();
		// Main links SUB1 (flag 0: required) and GONE (flag 1: optional, missing); SUB1 links SUB2
		// and back to Main.
		project(dir, "Main", "SUB1.KPR\u00050\u0002GONE.KPR\u00051");
		project(dir, "SUB1", "SUB2.KPR\u00050\u0002Main.KPR\u00050");
		project(dir, "SUB2", "");
		CDadosCarregados.projectDir = dir.getPath();
		CDadosCarregados.subProjectCount = 0;
		CDadosCarregados.subProjectNames = "";

		assertFalse(new Database().open(new File(dir, "None.KPR").getPath(), "", 1000, true, true));
		assertTrue(kpr.lastError, kpr.open(new File(dir, "Main.KPR").getPath(), "", 1000, true, true));
		assertTrue(kdb.lastError, kdb.open(new File(dir, "Main.KDB").getPath(), "", 1000, false, false));
		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).get();
		StringHolder attached = new StringHolder("MAIN;");

		assertTrue(main.attachSubProjects(kpr, kdb, "", attached));
		assertEquals("SUB1;SUB2", CDadosCarregados.subProjectNames);
		assertEquals(2, CDadosCarregados.subProjectCount);
		assertEquals(2, CDadosCarregados.subProjectLines.length);
		assertEquals("SUB2", read(kpr, "Select TERVAL From SUB2.MFTER Where TERPAR = 'NAME'"));
		assertEquals("SUB1", read(kdb, "Select NAME From SUB1.ITEMS"));

		// The hold is taken again: another connection cannot use the KPR, while the KDB stays shared.
		Database other = new Database();
		assertFalse("the KPR was opened while the project holds it", other.open(new File(dir, "Main.KPR").getPath(), "", 0, false, true));
		assertTrue(other.open(new File(dir, "Main.KDB").getPath(), "", 0, false, true));
		assertTrue(new DbCursor(other).execute("INSERT INTO ITEMS VALUES ('other')"));
		other.close();

		assertTrue(main.detachSubProjects(kpr, kdb));
		assertEquals(0, CDadosCarregados.subProjectCount);
		assertEquals("", CDadosCarregados.subProjectNames);
		assertFalse(new DbCursor(kdb).execute("Select NAME From SUB1.ITEMS"));
		assertFalse(new DbCursor(kpr).execute("Select TERVAL From SUB2.MFTER"));
		assertEquals("2", read(kdb, "Select Count(*) From ITEMS"));
	}

	@Test
	public void aMissingRequiredSubProjectFailsTheOpening() {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Lone");
		dir.mkdirs();
		project(dir, "Lone", "NEEDED.KPR\u00050");
		CDadosCarregados.projectDir = dir.getPath();
		assertTrue(kpr.open(new File(dir, "Lone.KPR").getPath(), "", 1000, true, true));
		assertTrue(kdb.open(new File(dir, "Lone.KDB").getPath(), "", 1000, false, false));
		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).get();

		assertFalse(main.attachSubProjects(kpr, kdb, "", new StringHolder("LONE;")));
		assertEquals(0, CDadosCarregados.subProjectCount);
	}

	@Test
	public void aSubProjectWhoseNameEndsAnAttachedNameIsStillAttached() {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Tail");
		dir.mkdirs();
		project(dir, "Main", "AIN.KPR\u00050");
		project(dir, "AIN", "");
		CDadosCarregados.projectDir = dir.getPath();
		assertTrue(kpr.open(new File(dir, "Main.KPR").getPath(), "", 1000, true, true));
		assertTrue(kdb.open(new File(dir, "Main.KDB").getPath(), "", 1000, false, false));
		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).get();

		// "MAIN;" lists MAIN only, not AIN
		assertTrue(main.attachSubProjects(kpr, kdb, "", new StringHolder("MAIN;")));
		assertEquals("AIN", CDadosCarregados.subProjectNames);
		assertEquals("AIN", read(kdb, "Select NAME From AIN.ITEMS"));
		assertTrue(main.detachSubProjects(kpr, kdb));
	}
}
