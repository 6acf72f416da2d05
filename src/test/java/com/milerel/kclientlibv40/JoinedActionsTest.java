package com.milerel.kclientlibv40;

import static com.milerel.kclientlibv40.PageDataTest.act;
import static com.milerel.kclientlibv40.DevicePage.await;
import static com.milerel.kclientlibv40.PageDataTest.button;
import static com.milerel.kclientlibv40.PageDataTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first-commit parts the action table reaches (README, "Actions"): procedures, the Yes/No
 * question, the run's busy state, focus, emptying, hiding and showing, option filling, reading a
 * control again, table redraw, scripts, transactions and stored procedures; and the end of a
 * page's flashing loop with the page. Each runs from an MFACT row of a page opened from KClientDlg.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinedActionsTest {

	static final String L = CDadosCarregados.listSeparator;
	static final String F = CDadosCarregados.fieldSeparator;

	@After
	public void closeProject() {
		ProjectFixture.close();
	}

	static CMyFormDlg click(CMyFormDlg form, int id) {
		form.controlList.findControlById(id).getView().performClick();
		return form;
	}

	/** ASET runs the page's procedure with a record of its own, GASET the project's; 62 runs one in the background. */
	@Test
	public void proceduresRunOnThePageOrTheProject() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ProjectFixture.control(1, 1, 10, "", ""), button(3),
				act(10, 0, "P_ADD", 1, "CTRL(1)", "CTRL(1) + 'a'"),
				"UPDATE MFACT SET ACTIDJ = -1, ACTEVN = 'P_G' WHERE ACTIDA = 10",
				act(11, 0, "P_ADD", 1, "CTRL(1)", "CTRL(1) + 'b'"),
				act(20, 3, "X1", 61, "'GASET(G)'", "''", "0", "0", "0"),
				act(21, 3, "X1", 61, "'ASET(ADD)'", "''", "0", "0", "0"),
				act(22, 3, "X1", 62, "'ASET(ADD)'", "''", "0", "0") }, new String[0]);
		CMyFormDlg form = click(ProjectFixture.show(2), 3);
		await(() -> text(form, 1).equals("abb"));
	}

	/** A procedure's time limit (61) holds for its own run: a timer it started still runs its event afterwards. */
	@Test
	public void aProceduresTimeLimitEndsWithItsRun() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ProjectFixture.control(1, 1, 10, "", ""), button(3),
				act(10, 0, "P_T", 16, "0", "100", "'TICK'"), act(11, -2, "TICK", 1, "CTRL(1)", "'done'"),
				act(20, 3, "X1", 61, "'ASET(T)'", "''", "0", "50", "0") }, new String[0]);
		CMyFormDlg form = click(ProjectFixture.show(2), 3);
		await(() -> form.pendingRunnables[0] != null);
		Thread.sleep(100);
		await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return text(form, 1).equals("done");
		});
	}

	/** The question (19) waits for Yes or No; the run gave up its busy dialog (66) before asking. */
	@Test
	public void aQuestionWaitsForItsAnswer() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ProjectFixture.control(1, 1, 10, "", ""), button(3),
				act(20, 3, "X1", 66), act(21, 3, "X1", 19, "'Save the order?'", "'Orders'", "CTRL(1)") }, new String[0]);
		CMyFormDlg form = click(ProjectFixture.show(2), 3);
		TestProjects.answerBox("Save the order?", DialogInterface.BUTTON_NEGATIVE);
		await(() -> text(form, 1).equals("0"));
		click(form, 3);
		await(() -> {
			AlertDialog box = PageActionsTest.errorBox();
			return box != null && "Save the order?".equals(String.valueOf(shadowOf(box).getMessage()));
		});
		assertFalse("busy while asking", PageActionsTest.busy());
		TestProjects.answerBox("Save the order?");
		await(() -> text(form, 1).equals("1"));
	}

	/**
	 * 47 hides the controls of a plane and 48 shows them again; 46 sets an option control by
	 * value; 43 focuses a control; 49 reads a control's expression again; 44 empties the page.
	 */
	@Test
	public void controlsAreHiddenShownSetFocusedReadAndEmptied() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE,
				ProjectFixture.control(1, 2, 10, "", "").replace("'', '0')", "'', '2')"),
				ProjectFixture.control(2, 3, 60, ", PGDSTP, PGDTX1, PGDTX0", ", '2', 'Yes', 'No'"),
				ProjectFixture.control(4, 2, 200, ", PGDDFV", ", 'VAR(5)'"), button(5), button(6),
				ProjectFixture.control(8, 1, 300, "", ""),
				act(20, 5, "X1", 47, "2"), act(30, 5, "X1", 1, "CTRL(8)", "'hidden'"), act(21, 6, "X1", 48, "2"), act(22, 6, "X1", 46, "CTRL(2)", "1", "'1'"),
				act(23, 6, "X1", 43, "0", "CTRL(4)"), act(24, 6, "X1", 1, "VAR(5)", "'new'"), act(25, 6, "X1", 49, "CTRL(4)", "0", "1"),
				button(7), act(26, 7, "X1", 44) }, new String[0]);
		CMyFormDlg form = click(ProjectFixture.show(2), 5);
		View field = form.controlList.findControlById(1).getView();
		await(() -> text(form, 8).equals("hidden"));
		assertTrue(field.getVisibility() != View.VISIBLE);
		click(form, 6);
		await(() -> text(form, 4).equals("new"));
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals("Yes", text(form, 2));
		assertTrue(form.controlList.findControlById(4).getView().hasFocus());
		click(form, 7);
		await(() -> text(form, 4).equals("") && text(form, 2).equals("No"));
	}

	/** 43 with direction 1 moves the focus to the page's next field, 2 to the previous one, round both ends. */
	@Test
	public void focusMovesRoundThePagesFields() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ProjectFixture.control(1, 2, 10, "", ""),
				ProjectFixture.control(2, 2, 60, "", ""), ProjectFixture.control(3, 2, 110, "", ""), button(5), button(6),
				act(20, 5, "X1", 43, "1", "0"), act(21, 6, "X1", 43, "2", "0") }, new String[0]);
		CMyFormDlg form = ProjectFixture.show(2);
		View first = form.controlList.findControlById(1).getView(), last = form.controlList.findControlById(3).getView();
		// Robolectric's Activity answers getCurrentFocus from its shadow: it is told what has the focus.
		last.requestFocus();
		shadowOf(form).setCurrentFocus(last);
		click(form, 5);
		await(first::hasFocus);
		shadowOf(form).setCurrentFocus(first);
		click(form, 6);
		await(last::hasFocus);
	}

	/** 67 draws a table's rows again and selects the row given. */
	@Test
	public void aTableIsDrawnAgainWithTheRowGivenSelected() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE,
				ProjectFixture.control(1, 9, 10, ", PGDTPC, PGDSLT", ", '3', 'Select NAME From ITEMS Order By NAME'"),
				"INSERT INTO MFPTD (PTDIDC, PTDPAR, PTDORD, PTDTXT, PTDWDT, PTDVAR, PTDLVR, PTDIND, PTDIPT, PTDVSB) VALUES "
						+ "(1, 0, 1, 'Name', '200', '-1', '-1', '1', '1', '1')",
				button(3), act(20, 3, "X1", 67, "CTRL(1)", "2") },
				new String[] { "CREATE TABLE ITEMS (NAME TEXT)", "INSERT INTO ITEMS VALUES ('Axle'), ('Bolt')" });
		CMyFormDlg form = ProjectFixture.show(2);
		ListTableControl table = form.controlList.typeNineControls[0];
		await(() -> table.listView.getAdapter() != null && table.listView.getAdapter().getCount() == 2);
		click(form, 3);
		await(() -> table.listView.getSelectedItemPosition() == 1);
	}

	/** 63 runs a script in the program's hidden WebView and puts what it returns into the destination. */
	@Test
	public void aScriptRunsWithoutAnHtmlControl() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ProjectFixture.control(1, 1, 10, "", ""), button(3),
				act(20, 3, "X1", 63, "'return 6 * 7;'", "CTRL(1)") }, new String[0]);
		CMyFormDlg form = click(ProjectFixture.show(2), 3);
		await(() -> CDadosCarregados.scriptRunner != null && shadowOf(CDadosCarregados.scriptRunner.webView).getLastLoadData() != null);
		assertTrue(shadowOf(CDadosCarregados.scriptRunner.webView).getLastLoadData().data.contains("return 6 * 7;"));
		// Robolectric's WebView runs no JavaScript: the page's call of the bridge is made here.
		CDadosCarregados.scriptRunner.jsBridge.returnResult("42");
		await(() -> text(form, 1).equals("42"));
	}

	/** 64 commits its statements together, or rolls all of them back when one fails. */
	@Test
	public void statementsRunInOneTransaction() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, PageDataTest.ITEMS, PageDataTest.COLUMNS, button(3), button(4),
				act(20, 3, "X1", 64, "TBL(ITEMS)", "''", "'Insert Into ITEMS Values (''A1'', ''Bolt'')'" + L + "'Insert Into ITEMS Values (''B2'', ''Nut'')'"),
				act(21, 4, "X1", 64, "TBL(ITEMS)", "'T1'", "'Insert Into ITEMS Values (''C3'', ''Axle'')'" + L + "'Insert Into NOTHING Values (1)'") },
				new String[] { "CREATE TABLE ITEMS (CODE TEXT PRIMARY KEY, NAME TEXT)" });
		CMyFormDlg form = click(ProjectFixture.show(2), 3);
		File kdb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QSystem_demo/QSystem_demo.KDB");
		await(() -> TestProjects.rows(kdb, "Select CODE From ITEMS Order By CODE").equals("A1;B2;"));
		click(form, 4);
		await(() -> PageActionsTest.errorBox() != null);
		assertTrue(String.valueOf(shadowOf(PageActionsTest.errorBox()).getMessage()).contains("NOTHING"));
		assertEquals("A1;B2;", TestProjects.rows(kdb, "Select CODE From ITEMS Order By CODE"));
	}

	/** 65 calls a stored procedure of MFSPH on its outside database, through that database's server. */
	@Test
	public void aStoredProcedureIsCalledThroughItsServer() throws Exception {
		File served = Files.createTempDirectory("served").toFile();
		SQLiteDatabase.openOrCreateDatabase(new File(served, "shop.db"), null).close();
		TestProjects.write(new File(served, "users.properties"), "user=pw\n");
		int port = TestProjects.startServer(served, "secret");
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, ProjectFixture.control(1, 1, 10, "", ""), button(3),
				"INSERT INTO MFODB (ODBIDP, ODBTYP, ODBNUM, ODBDBN, ODBUAQ) VALUES (1, 3, 1, 'shop.db', '1')",
				"INSERT INTO MFSPH (SPHIDS, SPHIDP, SPHNOM) VALUES (7, 1, 'TOTAL')", TestProjects.syncRow(port, "secret"),
				act(20, 3, "X1", 65, "7", "CTRL(1)", "CTRL(1)") }, new String[0]);
		click(ProjectFixture.show(2), 3);
		await(() -> PageActionsTest.errorBox() != null);
		// SQLite, behind the server here, knows no stored procedures: the server's refusal comes back.
		String message = String.valueOf(shadowOf(PageActionsTest.errorBox()).getMessage());
		assertTrue(message, message.startsWith("Error executing an SQL query in a remote database!"));
	}

	/** A flashing loop (112, FORM) that runs until stopped ends when its page is closed. */
	@Test
	public void aPagesFlashingLoopEndsWithIt() throws Exception {
		ProjectFixture.open(new String[] { ProjectFixture.PAGE, button(3),
				act(20, 3, "X1", 112, "FORM", "1", "'255000000'", "'000255000'", "50", "0") }, new String[0]);
		org.robolectric.android.controller.ActivityController<CMyFormDlg> page = org.robolectric.Robolectric
				.buildActivity(CMyFormDlg.class, new android.content.Intent(ProjectFixture.firstPage).putExtra("PAGIDJ", 2)).setup();
		CMyFormDlg form = click(page.get(), 3);
		await(() -> form.enabled);
		page.pause().stop().destroy();
		await(() -> !form.enabled);
	}
}
