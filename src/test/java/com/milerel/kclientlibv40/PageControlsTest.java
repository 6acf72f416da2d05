package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PageControlsTest {

	@After
	public void closeProject() {
		ProjectFixture.close();
	}

	/** A page with one control of each simple type: every control gets its view on the page. */
	@Test
	public void pageBuildsTheViewOfEachSimpleType() throws Exception {
		int[] types = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11};
		String[] kpr = new String[types.length + 1];
		kpr[0] = ProjectFixture.PAGE;
		for (int i = 0; i < types.length; i++)
			kpr[i + 1] = ProjectFixture.control(i + 1, types[i], 10 + i * 60, ", PGDTXT", ", 'T" + (i + 1) + "'");
		ProjectFixture.open(kpr, new String[0]);

		CMyFormDlg form = ProjectFixture.show(2);

		PageControlsLoader page = form.controlList;
		assertNotNull("the page was not loaded", page);
		assertEquals(types.length, page.controlCount);
		for (int i = 0; i < types.length; i++) {
			ControlBase control = page.findControlById(i + 1);
			assertEquals(types[i], control.rowIndex);
			View view = control.getView();
			assertNotNull("type " + types[i] + " has no view", view);
			assertSame("type " + types[i] + " is not on the page", page.layout, view.getParent());
		}
		assertEquals("T1", page.getControlValue("1"));
		// The controls with a focusable view (types 2, 3, 4, 6, 8) are listed for the focus order.
		assertEquals(5, page.controlViews.length);
	}

	/**
	 * A table control (type 9) shows the rows of its SQL on the KDB, each column from its source
	 * column; the row clicked fills the columns' variables.
	 */
	@Test
	public void tableIsFilledFromItsQuery() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 9, 10, ", PGDTPC, PGDSLT", ", '3', 'Select NAME, QTY From ITEMS Order By NAME'"),
				"INSERT INTO MFPTD (PTDIDC, PTDPAR, PTDORD, PTDTXT, PTDWDT, PTDVAR, PTDLVR, PTDIND, PTDIPT, PTDVSB) VALUES "
						+ "(1, 0, 1, 'Qty', '80', '21', '-1', '2', '2', '1'), (1, 0, 2, 'Name', '200', '22', '-1', '1', '1', '1')" },
				new String[] {
				"CREATE TABLE ITEMS (NAME TEXT, QTY NUMERIC)",
				"INSERT INTO ITEMS VALUES ('Bolt', 12), ('Nut', 7), ('Axle', 3)" });
		ListTableControl table = awaitRows(3);

		assertEquals(2, table.columnCount);
		assertEquals("3", table.getCell(0, 0));
		assertEquals("Axle", table.getCell(0, 1));
		assertEquals("Nut", table.getCell(2, 1));
		View row = table.listView.getAdapter().getView(1, null, table.listView);
		assertEquals("Bolt", ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
		// The cells take the control's text colour (PGDFCR black), not its background (PGDBCR white).
		assertEquals(android.graphics.Color.BLACK, ((TextView) ((ViewGroup) row).getChildAt(1)).getCurrentTextColor());
		// A click on a row puts its cells into the columns' variables (PTDVAR).
		table.listView.performItemClick(row, 2, 2);
		assertEquals("7", CDadosCarregados.varValues[21]);
		assertEquals("Nut", CDadosCarregados.varValues[22]);
	}

	/** A numeric table column with an empty rounding (PTDRND '') shows its values unrounded. */
	@Test
	public void tableShowsNumbersUnroundedWhenTheColumnRoundingIsEmpty() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 9, 10, ", PGDTPC, PGDSLT", ", '3', 'Select QTY From ITEMS'"),
				"INSERT INTO MFPTD (PTDIDC, PTDPAR, PTDORD, PTDTXT, PTDWDT, PTDVAR, PTDLVR, PTDIND, PTDIPT, PTDVSB, PTDRND) VALUES "
						+ "(1, 0, 1, 'Qty', '80', '21', '-1', '1', '2', '1', '')" },
				new String[] { "CREATE TABLE ITEMS (QTY NUMERIC)", "INSERT INTO ITEMS VALUES (2.5)" });
		ListTableControl table = awaitRows(1);

		View row = table.listView.getAdapter().getView(0, null, table.listView);
		assertEquals("2.5", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
	}

	/**
	 * A looper (type 13) builds one item page per row of its SQL, each item's text control fed by
	 * its column. Action 38 deletes a row by its number: row 2 goes, the later rows move up, and a
	 * number past the last row is refused with error -1702 and deletes nothing.
	 */
	@Test
	public void looperBuildsAnItemPerRowAndDeletesByRowNumber() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 13, 10, ", PGDTPC, PGDSLT, PGDLOP, PGDCHP", ", '3', 'Select NAME From ITEMS Order By NAME', '1', '50'"),
				ProjectFixture.control(2, 1, 0, "", "").replace("VALUES (2, 2, 1, 0,", "VALUES (2, 2, 1, 1,"),
				ProjectFixture.control(3, 5, 400, ", PGDTXT", ", 'Delete'"),
				"UPDATE MFPGD SET PGDEVN = 'X1' || char(2) || 'X18' WHERE PGDIDC = 3",
				"INSERT INTO MFPTD (PTDIDC, PTDPAR, PTDORD, PTDTCT, PTDTPR, PTDIND) VALUES (1, 0, 1, 'CTRL(2)', '0', '1')",
				"INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES "
						+ "(10, 2, 3, 'X1', 38, 'CTRL(1)' || char(3) || '2', 1), (11, 2, 3, 'X18', 38, 'CTRL(1)' || char(3) || '3', 1)" },
				new String[] {
				"CREATE TABLE ITEMS (NAME TEXT)",
				"INSERT INTO ITEMS VALUES ('Bolt'), ('Nut'), ('Axle')" });
		CMyFormDlg form = ProjectFixture.show(2);
		ListControl looper = form.controlList.subPages[0];
		assertEquals(3, looper.getSpacing());
		assertEquals("Axle", looper.getItem(0).getControlValue("2"));
		assertEquals("Nut", looper.getItem(2).getControlValue("2"));

		View button = form.controlList.findControlById(3).getView();
		assertTrue(button.performClick());
		awaitCount(looper, 2);
		assertEquals("Nut", looper.getItem(1).getControlValue("2"));

		assertTrue(button.performLongClick());
		long end = System.currentTimeMillis() + 5000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null
				|| !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("line 3, but this line does not exist")) {
			assertTrue("no error shown", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals(2, looper.getSpacing());
		assertEquals("Axle", looper.getItem(0).getControlValue("2"));
	}

	/** Shows page 2 and waits until its table holds count rows. */
	private static ListTableControl awaitRows(int count) throws Exception {
		ListTableControl table = ProjectFixture.show(2).controlList.typeNineControls[0];
		long end = System.currentTimeMillis() + 5000;
		while (table.listView.getAdapter() == null || table.listView.getAdapter().getCount() < count) {
			assertTrue("the rows did not arrive", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return table;
	}

	private static void awaitCount(ListControl looper, int count) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (looper.getRecordCount() != count) {
			assertTrue("the looper holds " + looper.getRecordCount() + " rows", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Action 37 inserting a row before the end of a full looper grows it by that row. */
	@Test
	public void looperInsertsARowBeforeTheEndWhenItIsFull() throws Exception {
		// An empty looper has room for 25 rows: 25 appends (row 0) fill it, then one goes in at row 1.
		StringBuilder actions = new StringBuilder();
		for (int i = 1; i <= 26; i++)
			actions.append(i > 1 ? ", " : "").append("(" + (9 + i) + ", 2, 3, 'X1', 37, 'CTRL(1)' || char(3) || '" + (i < 26 ? 0 : 1) + "', " + i + ")");
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 13, 10, ", PGDTPC, PGDSLT, PGDLOP, PGDCHP", ", '3', 'Select NAME From ITEMS', '1', '50'"),
				ProjectFixture.control(2, 1, 0, "", "").replace("VALUES (2, 2, 1, 0,", "VALUES (2, 2, 1, 1,"),
				ProjectFixture.control(3, 5, 400, ", PGDTXT", ", 'Add'"),
				"UPDATE MFPGD SET PGDEVN = 'X1' WHERE PGDIDC = 3",
				"INSERT INTO MFPTD (PTDIDC, PTDPAR, PTDORD, PTDTCT, PTDTPR, PTDIND) VALUES (1, 0, 1, 'CTRL(2)', '0', '1')",
				"INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES " + actions },
				new String[] { "CREATE TABLE ITEMS (NAME TEXT)" });
		CMyFormDlg form = ProjectFixture.show(2);
		ListControl looper = form.controlList.subPages[0];

		assertTrue(form.controlList.findControlById(3).getView().performClick());
		awaitCount(looper, 26);
	}

	/**
	 * Typing into an entry field stores its value in the field's variable (PGDSVR) by its data
	 * kind: a date (3) and a date and time (8) read back with the display mask, a generated value
	 * (5) as shown, a number (2) unquoted.
	 */
	@Test
	public void entryFieldStoresTheTypedValueByItsKind() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 2, 10, ", PGDSVR, PGDMSK", ", '11', 'dd/MM/yyyy'"),
				ProjectFixture.control(2, 2, 60, ", PGDSVR, PGDMSK", ", '12', 'dd/MM/yyyy HH:mm'"),
				ProjectFixture.control(3, 2, 110, ", PGDSVR", ", '13'"),
				ProjectFixture.control(4, 2, 160, ", PGDSVR", ", '14'"),
				"UPDATE MFPGD SET PGDIPT = '3' WHERE PGDIDJ = 2 AND PGDIDC = 1",
				"UPDATE MFPGD SET PGDIPT = '8' WHERE PGDIDJ = 2 AND PGDIDC = 2",
				"UPDATE MFPGD SET PGDIPT = '5' WHERE PGDIDJ = 2 AND PGDIDC = 3",
				"UPDATE MFPGD SET PGDIPT = '2' WHERE PGDIDJ = 2 AND PGDIDC = 4" },
				new String[0]);
		PageControlsLoader page = ProjectFixture.show(2).controlList;
		String[] typed = {"25/12/2026", "25/12/2026 13:45", "AB-12", "42.5"};
		for (int i = 0; i < typed.length; i++)
			((FormControl) page.findControlById(i + 1)).editView.setText(typed[i]);

		assertEquals("20261225", CDadosCarregados.varValues[11]);
		assertEquals("20261225134500000", CDadosCarregados.varValues[12]);
		assertEquals("AB-12", CDadosCarregados.varValues[13]);
		assertEquals("42.5", CDadosCarregados.varValues[14]);
		assertTrue(CDadosCarregados.varQuoted[13]);
		assertFalse(CDadosCarregados.varQuoted[14]);
	}

	/**
	 * A number field (kind 2) with minimum 0 and no negatives (PGDSGL 0) empties a negative value
	 * when it loses the focus, and stores it empty.
	 */
	@Test
	public void numberFieldEmptiesAValueBelowItsMinimumOnLeaving() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 2, 10, ", PGDSVR, PGDMNV, PGDSGL", ", '11', '0', '0'"),
				"UPDATE MFPGD SET PGDIPT = '2' WHERE PGDIDJ = 2 AND PGDIDC = 1" },
				new String[0]);
		FormControl field = (FormControl) ProjectFixture.show(2).controlList.findControlById(1);
		field.editView.requestFocus();
		field.editView.setText("-5");
		field.editView.clearFocus();

		assertEquals("", field.editView.getText().toString());
		assertEquals("", CDadosCarregados.varValues[11]);
	}

	/**
	 * The option controls (radio group 4, drop-down 6, list 8) list the page's fixed answers
	 * (MFPGR, answer PGRRSP shown as PGRSCR) and then the rows of their table (label column
	 * PGDCCL, value column PGDLEP) when the page refreshes; a value selects the option that has
	 * it, and reads back.
	 */
	@Test
	public void optionControlsListTheirAnswersAndSelectByValue() throws Exception {
		String[] kpr = new String[6];
		kpr[0] = ProjectFixture.PAGE;
		kpr[1] = "INSERT INTO MFODB (ODBIDP, ODBTYP, ODBNUM) VALUES (1, 1, 0)";
		kpr[2] = "INSERT INTO MFTAB (TABIDO, TABTAB, TABIDP) VALUES (1, 'COLORS', 1)";
		for (int i = 0; i < 3; i++) {
			int id = new int[] {4, 6, 8}[i];
			kpr[3 + i] = ProjectFixture.control(id, id, 10 + i * 100, ", PGDOPT, PGDTPC, PGDCTB, PGDCCL, PGDLEP, PGDORB",
					", '2', '2', 'COLORS', 'NAME', 'CODE', 'NAME'").replace("300, 40,", "300, 90,")
					+ "; INSERT INTO MFPGR (PGRIDJ, PGRIDC, PGRPOS, PGRRSP, PGRSCR) VALUES (2, " + id + ", 1, 'N', 'None')";
		}
		ProjectFixture.open(String.join(";", kpr).split(";\\s*"), new String[] {
				"CREATE TABLE COLORS (CODE TEXT, NAME TEXT)",
				"INSERT INTO COLORS VALUES ('B', 'Blue'), ('R', 'Red')" });
		PageControlsLoader page = ProjectFixture.show(2).controlList;
		RadioGroupQuestion radio = (RadioGroupQuestion) page.findControlById(4);
		DropdownOptionsField dropdown = (DropdownOptionsField) page.findControlById(6);
		ChoiceFieldControl list = (ChoiceFieldControl) page.findControlById(8);
		ShadowLooper.idleMainLooper();

		assertEquals(3, radio.getSpacing());
		assertEquals(3, dropdown.getSpacing());
		assertEquals(3, list.getSpacing());
		for (int id : new int[] {4, 6, 8}) {
			page.setControlValue(id, "B");
			ShadowLooper.idleMainLooper();
			assertEquals("control " + id, "B", page.getControlValue(String.valueOf(id)));
		}
		assertEquals("Blue", radio.getValue());
		assertEquals("Blue", dropdown.getValue());
		// A value that no option has unchecks them all, and nothing reads as chosen.
		page.setControlValue(4, "Z");
		assertEquals("", page.getControlValue("4"));
		assertEquals("", radio.getValue());
		assertEquals("None", dropdown.spinner.getAdapter().getItem(0).toString());
	}

	/**
	 * Toggles (type 3: 1 check box, 2 toggle button with PGDTX1/PGDTX0, 3 switch): a value is on
	 * when it is a non-zero number or any text but empty, FALSE or NO; a click turns it over.
	 */
	@Test
	public void toggleReadsItsValueAndTurnsOverOnClick() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 3, 10, ", PGDSTP", ", '1'"),
				ProjectFixture.control(2, 3, 60, ", PGDSTP, PGDTX1, PGDTX0", ", '2', 'Yes', 'No'"),
				ProjectFixture.control(3, 3, 110, ", PGDSTP", ", '3'") },
				new String[0]);
		PageControlsLoader page = ProjectFixture.show(2).controlList;
		String[][] cases = {{" no ", "0"}, {"2", "1"}, {"false", "0"}, {"0.0", "0"}, {"abc", "1"}, {"", "0"}};
		for (int id = 1; id <= 3; id++)
			for (String[] c : cases) {
				page.setControlValue(id, c[0]);
				assertEquals("control " + id + " value '" + c[0] + "'", c[1], page.getControlValue(String.valueOf(id)));
			}
		ToggleWidget toggle = (ToggleWidget) page.findControlById(2);
		toggle.button.performClick();
		assertEquals("1", page.getControlValue("2"));
		assertEquals("Yes", toggle.button.getText().toString());
		((ToggleWidget) page.findControlById(3)).button.performClick();
		assertEquals("1", page.getControlValue("3"));
	}

	/** A switch (type 3, style 3) shows its text PGDTXT beside it. */
	@Test
	public void switchShowsItsText() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 3, 10, ", PGDSTP, PGDTXT", ", '3', 'Sound'") },
				new String[0]);
		ToggleWidget toggle = (ToggleWidget) ProjectFixture.show(2).controlList.findControlById(1);

		assertEquals("Sound", toggle.button.getText().toString());
	}

	/**
	 * A picture button (type 11) shows the image PGDIM1 from its folder PGDPTH, stretched over
	 * the button (PGDTPB 2).
	 */
	@Test
	public void pictureButtonShowsTheImageOfItsFolder() throws Exception {
		String folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QSystem_demo").getPath();
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 11, 10, ", PGDPTH, PGDIM1, PGDTPB", ", '" + folder + "', 'logo.png', '2'") },
				new String[0]);
		File logo = new File(folder, "logo.png");
		try (FileOutputStream out = new FileOutputStream(logo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ReportForm picture = (ReportForm) ProjectFixture.show(2).controlList.findControlById(1);

		Drawable image = picture.contentView.getBackground().getCurrent();
		assertEquals(logo.getPath(), shadowOf(((BitmapDrawable) image).getBitmap()).getCreatedFromPath());
	}
}
