package com.milerel.kclientlibv40;

import static com.milerel.kclientlibv40.DevicePage.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A page's data: the record of a table bound to its fields (MFTAB, PGDSID/PGDDFD), the record
 * actions that move through it and save into it, and the timer that runs its events.
 */
@RunWith(RobolectricTestRunner.class)
public class PageDataTest {

	static final String ITEMS = "INSERT INTO MFTAB (TABIDO, TABTAB, TABIDP) VALUES (1, 'ITEMS', 0)";
	static final String COLUMNS = "INSERT INTO MFTBC (TBCIDO, TBCCOL, TBCTYP, TBCKEY) VALUES (1, 'CODE', 1, 1), (1, 'NAME', 1, 0)";

	@After
	public void closeProject() {
		ProjectFixture.close();
	}

	/** An MFACT row of page 2: action code on event of control with the parameter fields. */
	static String act(int id, int control, String event, int code, String... fields) {
		return "INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES (" + id + ", 2, " + control
				+ ", '" + event + "', " + code + ", '" + String.join(CDadosCarregados.paramSeparator, fields).replace("'", "''")
				+ "', " + id + ")";
	}

	/** Entry field id bound to column of ITEMS (PGDSFD '': the table's current record). */
	static String bound(int id, String column) {
		return ProjectFixture.control(id, 2, id * 50, ", PGDSID, PGDDFD", ", 'ITEMS', '" + column + "'");
	}

	/** A button whose click (X1) runs its actions. */
	static String button(int id) {
		return ProjectFixture.control(id, 5, id * 50, ", PGDTXT", ", 'B" + id + "'").replace("'1', '', '0'", "'1', 'X1', '0'");
	}

	static String text(CMyFormDlg form, int id) {
		return form.controlList.findControlById(id).getValue();
	}

	/** The page opens on the first record (X4: fetch, 54); next (56) and previous (55) show their records. */
	@Test
	public void movesShowTheRecordInTheBoundFields() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, "UPDATE MFPAG SET PAGEVN = 'X4' WHERE PAGIDJ = 2", ITEMS, COLUMNS,
				bound(1, "CODE"), bound(2, "NAME"), button(3), button(4),
				act(10, -2, "X4", 54, "TBL(ITEMS)"), act(11, 3, "X1", 56, "TBL(ITEMS)"), act(12, 4, "X1", 55, "TBL(ITEMS)") },
				new String[] { "CREATE TABLE ITEMS (CODE TEXT PRIMARY KEY, NAME TEXT)",
						"INSERT INTO ITEMS VALUES ('A1', 'Bolt'), ('B2', 'Nut')" });
		CMyFormDlg form = ProjectFixture.show(2);
		await(() -> text(form, 1).equals("A1"));
		assertEquals("Bolt", text(form, 2));
		form.controlList.findControlById(3).getView().performClick();
		await(() -> text(form, 1).equals("B2"));
		assertEquals("Nut", text(form, 2));
		form.controlList.findControlById(4).getView().performClick();
		await(() -> text(form, 2).equals("Bolt"));
	}

	/** Locate (58) finds the record whose bound column holds the value, and the fields show it. */
	@Test
	public void locateFindsTheRecordByABoundColumn() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ITEMS, COLUMNS, bound(1, "CODE"), bound(2, "NAME"), button(3),
				act(10, 3, "X1", 58, "TBL(ITEMS)", "NAME" + CDadosCarregados.fieldSeparator + "1" + CDadosCarregados.fieldSeparator + "'Axle'") },
				new String[] { "CREATE TABLE ITEMS (CODE TEXT PRIMARY KEY, NAME TEXT)",
						"INSERT INTO ITEMS VALUES ('A1', 'Bolt'), ('B2', 'Nut'), ('C3', 'Axle')" });
		CMyFormDlg form = ProjectFixture.show(2);
		form.controlList.findControlById(3).getView().performClick();
		await(() -> text(form, 1).equals("C3"));
		assertEquals("Axle", text(form, 2));
	}

	/** A record saved (51) into a table the import built goes in with its sync mark M_SYN 'N'. */
	@Test
	public void aRecordSavedIntoAnImportedTableIsMarked() throws Exception {
		ProjectFixture.imported(new String[] { ProjectFixture.PAGE, ITEMS, COLUMNS,
				ProjectFixture.control(1, 2, 50, ", PGDTID, PGDTFD", ", 'ITEMS', 'CODE'"),
				ProjectFixture.control(2, 2, 100, ", PGDTID, PGDTFD", ", 'ITEMS', 'NAME'"), button(3),
				act(10, 3, "X1", 1, "CTRL(1)", "'D4'"), act(11, 3, "X1", 1, "CTRL(2)", "'Washer'"), act(12, 3, "X1", 51, "TBL(ITEMS)") });
		CMyFormDlg form = ProjectFixture.show(2);
		form.controlList.findControlById(3).getView().performClick();
		File kdb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QSystem_demo/QSystem_demo.KDB");
		await(() -> !TestProjects.rows(kdb, "Select * From ITEMS").isEmpty());
		assertEquals("D4|Washer|N;", TestProjects.rows(kdb, "Select CODE, NAME, M_SYN From ITEMS"));
	}

	/** A timer started by one run (16) and stopped by another (17) runs its event no more. */
	@Test
	public void aStoppedTimerTicksNoMore() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ProjectFixture.control(1, 1, 10, "", ""), button(3), button(4),
				act(10, -2, "TICK", 1, "CTRL(1)", "CTRL(1) + 'x'"),
				act(11, 3, "X1", 16, "0", "50", "'TICK'"), act(12, 4, "X1", 17, "0") }, new String[0]);
		CMyFormDlg form = ProjectFixture.show(2);
		View start = form.controlList.findControlById(3).getView();
		start.performClick();
		await(() -> {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			return text(form, 1).startsWith("xx");
		});
		form.controlList.findControlById(4).getView().performClick();
		await(() -> form.pendingRunnables[0] == null);
		// A tick that was running when the timer stopped ends first.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper();
		}
		String stopped = text(form, 1);
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(stopped, text(form, 1));
	}
}
