/*
 * Robolectric tests of page expressions. showPage puts two type-1 controls on page 2 holding
 * O'Hara and 12, and a CLIENTS table in the KDB. It then sets global variables 1 and 2, page
 * variable 3 on the form, and task variable 4 on the task record. The tests pass these references
 * through formatValue, formatValueCompact and form.helper.build, and closeProject clears the two
 * globals and closes the fixture.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The expressions of a page (CMyFormDlg.formatValue, formatValueCompact and the SQL clauses of
 * its tables), with their references to global, page and task variables and to controls.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {

	private CMyFormDlg form;
	/**
	 * The task record that TVAR references read; passing null instead makes TVAR(4) empty.
	 */
	private final DataRecord task = new DataRecord();

	@Before
	public void showPage() throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 1, 10, ", PGDTXT", ", 'O''Hara'"),
				ProjectFixture.control(2, 1, 70, ", PGDTXT", ", '12'") },
				new String[] {
				"CREATE TABLE CLIENTS (NAME TEXT, CITY TEXT, QTY NUMERIC)",
				"INSERT INTO CLIENTS VALUES ('O''Hara', 'd''Ávila', 20), ('O''Hara', 'Lisboa', 20), ('Ann', 'd''Ávila', 5)" });
		form = ProjectFixture.show(2);
		// A null form and a null record make variables 1 and 2 global; the form makes 3 a page
		// variable and the task makes 4 a task variable.
		CDadosCarregados.setVariable(null, null, 1, "d'Ávila", false, true, "");
		CDadosCarregados.setVariable(null, null, 2, "15", false, false, "");
		CDadosCarregados.setVariable(form, null, 3, "Lisboa", false, true, "");
		CDadosCarregados.setVariable(null, task, 4, "7", false, false, "");
	}

	@After
	public void closeProject() {
		// Only the globals are cleared, since 3 and 4 belong to the form and the task record,
		// which are left behind.
		CDadosCarregados.setVariable(null, null, 1, "", false, true, "");
		CDadosCarregados.setVariable(null, null, 2, "", false, true, "");
		ProjectFixture.close();
	}

	/** Kind 1 joins text (quotes in values kept), adds bare numbers; kind 2 computes. */
	@Test
	public void textAndNumberExpressionsReadVariablesAndControls() {
		// Quotes inside the values are kept as they are in the joined text.
		assertEquals("Cliente d'Ávila de Lisboa", form.formatValue("'Cliente ' + VAR(1) + ' de ' + LVAR(3)", task));
		assertEquals("O'Hara/12", form.formatValue("CTRL(1) + '/' + CTRL(2)", task));
		// Both values are numeric, so they are added: 15 + 7 = 22.
		assertEquals("22", form.formatValue("VAR(2) + TVAR(4)", task));
		assertEquals("", form.formatValue("TVAR(4)", null));
		// 12 / 2 = 6, and below 12 * 12 = 144.
		assertEquals("6", form.formatValue("CTRL(2) / 2", task));
		assertEquals("144", form.formatValue("CTRL(2) * CTRL(2)", task));
		// Text without references or operators comes back unchanged.
		assertEquals("Select * From ITEMS", form.formatValue("Select * From ITEMS", task));
		// 15 * (7 - 2) / 5 = 15, and below -(12 + 13) / 10 = -2.5.
		assertEquals("15", form.formatValueCompact("VAR(2) * (TVAR(4) - 2) / 5", task));
		assertEquals("-2.5", form.formatValueCompact("-(CTRL(2) + 13) / 10", task));
		// Division by zero yields "0" instead of an error.
		assertEquals("0", form.formatValueCompact("VAR(2) / 0", task));
	}

	/** In a table's SQL clause the references become SQL literals and TBL(...) joins its table. */
	@Test
	public void sqlClausesQuoteTheValuesTheyReference() {
		StringHolder from = new StringHolder("Select Count(*) From CLIENTS");
		// build may extend the From clause held by the holder, as the TBL cases below show.
		String where = form.helper.build("NAME = CTRL(1) And CITY = VAR(1) And QTY > VAR(2) And 'VAR(2)' <> CTRL(2)", from, false, false, "", task);
		// Text values become literals with doubled quotes, VAR(2) stays a bare 15, control 2 is
		// quoted as '12', and the reference inside the literal 'VAR(2)' is left as written.
		assertEquals("NAME = 'O''Hara' And CITY = 'd''Ávila' And QTY > 15 And 'VAR(2)' <> '12'", where);
		DbCursor c = new DbCursor(CDadosCarregados.dataDb);
		assertTrue(c.lastError, c.execute(from.value + " Where " + where));
		c.moveFirst();
		// Only the first row matches: row 2 has CITY Lisboa and row 3 has NAME Ann, so the count
		// is 1.
		assertEquals("1", c.getString(0));

		String joined = form.helper.build("TBL(ITEMS).CODE = LVAR(3) And TBL(ITEMS).QTY = TVAR(4)", from, true, false, "main.", task);
		// With these arguments TBL(ITEMS) becomes the prefixed, quoted main."ITEMS"; this clause
		// is only built and never executed.
		assertEquals("main.\"ITEMS\".CODE = 'Lisboa' And main.\"ITEMS\".QTY = 7", joined);
		// The joined table is appended to the holder's From clause after a comma.
		assertEquals("Select Count(*) From CLIENTS, main.\"ITEMS\"", from.value);
	}

	/** TBL(...) joins its table even when the From clause holds a longer name beginning with it. */
	@Test
	public void aTableIsJoinedWhenAnotherTablesNameBeginsWithIt() {
		StringHolder from = new StringHolder("Select Count(*) From CLIENTS");
		assertEquals("CLIENT.ID = 1", form.helper.build("TBL(CLIENT).ID = 1", from, false, false, "", task));
		// CLIENT is appended even though it is the start of CLIENTS, so the check compares whole
		// table names.
		assertEquals("Select Count(*) From CLIENTS, CLIENT", from.value);
	}
}
