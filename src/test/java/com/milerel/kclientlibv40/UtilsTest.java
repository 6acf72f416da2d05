package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers every action leans on, checked against the way their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** BASIC-style helpers as the action code cuts references and parameter lists with them. */
	@Test
	public void stringHelpersCutReferencesAndFields() {
		// CMyFormDlg: mid(destination, 5, length - 6) of "CTRL(n)", 9 of "DYN_CTRL(...)".
		String d = "CTRL(12)";
		assertEquals("12", Utils.mid(d, 5, d.length() - 6));
		d = "DYN_CTRL(Name)";
		assertEquals("Name", Utils.mid(d, 9, d.length() - 10));
		assertEquals("", Utils.mid("abc", 5, 2));
		assertEquals("bc", Utils.mid("abc", 1, 10));
		assertEquals("abc", Utils.left("abc", 10));
		assertEquals("", Utils.left("abc", -1));
		assertEquals("bc", Utils.right("abc", 2));
		// attach/detach of sub-projects: names split on ';'; PAGACL flags on \u0002.
		assertEquals("SUB2", Utils.field("SUB1;SUB2", 1, ';'));
		assertEquals("", Utils.field("a;;c", 1, ';'));
		assertEquals("c", Utils.field("a;;c", 2, ';'));
		assertEquals("", Utils.field("a", 3, ';'));
		assertEquals("SUB", Utils.field("SUB.KPR", 0, '.'));
		// extractBetween: "CTRL(" and "COL_IND(" wrappers, nested parentheses kept.
		assertEquals("7", Utils.extractBetween("CTRL(", "ctrl(7)", ")"));
		assertEquals("VAR(1) + 1", Utils.extractBetween("COL_IND(", "COL_IND(VAR(1) + 1)", ")"));
		assertEquals("3", Utils.extractBetween("COL_IND(", "3", ")"));
		// Tokenizer keeps empty tokens, so positional parameters keep their places.
		Tokenizer t = new Tokenizer("a\u0003\u0003c", CDadosCarregados.paramSeparator);
		assertEquals("a", t.nextToken());
		assertEquals("", t.nextToken());
		assertTrue(t.hasMoreTokens());
		assertEquals("c", t.nextToken());
		assertFalse(t.hasMoreTokens());
		assertEquals("", t.nextToken());
		assertEquals(3, Utils.countRows("x\u0004y\u0004z", CDadosCarregados.listSeparator));
	}

	/** Val-like parsing and the plain number text the table columns split on '.'. */
	@Test
	public void numbersParseLikeValAndFormatRoundedHalfUp() {
		assertEquals(42, Utils.toInt(" 42abc"));
		assertEquals(-7, Utils.toInt("-7"));
		assertEquals(0, Utils.toInt("x1"));
		assertEquals(0, Utils.toInt(""));
		assertEquals(3.5, Utils.toDouble("3.5kg"), 0);
		assertEquals(-0.5, Utils.toDouble("-.5"), 0);
		assertEquals(1000, Utils.toDouble("1e3"), 0);
		assertEquals(12, Utils.toDouble("12e"), 0);
		assertTrue(Utils.isNumeric(" 12.5 ", 6));
		assertFalse(Utils.isNumeric("12,5", 4));

		assertEquals("-1234567.50", Utils.formatNumber(-1234567.5, 12, 2, true));
		assertEquals("1.01", Utils.formatNumber(1.005, 12, 2));
		assertEquals("2.68", Utils.formatNumber(2.675, 12, 2));
		assertEquals("0.3", Utils.formatNumber(0.1 + 0.2, 12, 9, false));
		assertEquals("0", Utils.formatNumber(-0.0001, 12, 2, false));
		assertEquals("123456789.12", Utils.formatNumber(123456789.123, 12, 9, false));
		assertEquals("1,234.50", Utils.formatNumber("1234.5", "#,##0.00"));
		assertEquals("abc", Utils.formatNumber("abc", "#,##0.00"));
		assertEquals("07", Utils.padNumber(7, 2));
	}

	/** A stored date or time shown with a mask and read back from it, as the date keyboard does. */
	@Test
	public void dateMasksRoundTrip() {
		assertEquals("29/02/2024", Utils.formatDate("20240229", "dd/MM/yyyy"));
		assertEquals("20240229", Utils.unformatDate("29/02/2024", "dd/MM/yyyy"));
		assertEquals("20240229", Utils.unformatDate("29/2/24", "d/M/yy"));
		assertEquals("01:45 PM", Utils.formatTime("134500", "hh:mm tt"));
		assertEquals("134500", Utils.unformatTime("01:45 PM", "hh:mm tt"));
		assertEquals("000500", Utils.unformatTime("12:05 AM", "hh:mm tt"));
		assertEquals("12/03/2024 09:07", Utils.formatDateTime("20240312090700000", "dd/mm/yyyy HH:mm"));
		String shown = Utils.formatDateTime("20241231235958123", "yyyy-MM-dd HH:mm:ss.fff");
		assertEquals("2024-12-31 23:59:58.123", shown);
		assertEquals("20241231235958123", Utils.unformatDateTime(shown, "yyyy-MM-dd HH:mm:ss.fff"));
		assertEquals("09 Mar 2024", Utils.formatDate("20240309", "dd MMM yyyy"));
		assertEquals("20240309", Utils.unformatDate("09 Mar 2024", "dd MMM yyyy"));
		// What the edit field's focus check accepts (FocusHandler).
		assertTrue(Utils.isValidDate("29/02/2024", "dd/MM/yyyy"));
		assertFalse(Utils.isValidDate("29/02/2023", "dd/MM/yyyy"));
		assertFalse(Utils.isValidDate("1/02/2024", "dd/MM/yyyy"));
		assertTrue(Utils.isValidTime("09:30", "HH:mm"));
		assertFalse(Utils.isValidTime("24:00", "HH:mm"));
		assertFalse(Utils.isValidDateTime("31/04/2024 10:00", "dd/MM/yyyy HH:mm"));
		assertEquals("not a date", Utils.formatDate("not a date", "dd/MM/yyyy"));
		// A column or control without a display mask shows the stored value.
		assertEquals("20240229", Utils.formatDate("20240229", ""));
		assertEquals("134500", Utils.formatTime("134500", ""));
	}

	/** "RRRGGGBBB" colour codes, also with their leading zeros lost, and the negative ones. */
	@Test
	public void colourCodes() {
		assertEquals(0xFF0000, Utils.colorCode("255000000"));
		assertEquals(0x00FF00, Utils.colorCode("255000"));
		assertEquals(0x0000FF, Utils.colorCode("255"));
		assertEquals(-1, Utils.colorCode("-1"));
		assertEquals(-2, Utils.colorCode("-2"));
		assertEquals(-1, Utils.colorCode("256000000"));
		assertEquals(-1, Utils.colorCode("red"));
		assertEquals(Color.rgb(10, 20, 30), Utils.parseColor("010020030"));
		assertEquals(Color.TRANSPARENT, Utils.parseColor("-2"));
		assertEquals("010020030", Utils.colorToString(Color.rgb(10, 20, 30)));
		assertEquals("-1", Utils.colorToString(Color.TRANSPARENT));
	}
}
