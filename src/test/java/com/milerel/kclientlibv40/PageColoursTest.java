/*
 * Checks that the colours in a page's MFPGD rows reach each control's Android view, drawn in
 * Robolectric's native graphics mode. The test opens a project with one page of seven controls and
 * sets PGDFCR and PGDBCR through UPDATE statements. It then shows page 2 and looks up each control
 * by id to read back its text colour, background colour or colour filter.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The page controls' colours, drawn in native graphics (a sandbox of its own, so a class of its own). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageColoursTest {

	/**
	 * Runs after each test so that the next test opens a project of its own.
	 */
	@After
	public void closeProject() {
		ProjectFixture.close();
	}

	/**
	 * Colours of the MFPGD row ("RRRGGGBBB", -1 transparent, -2 the default look): PGDFCR is the
	 * text colour and PGDBCR the background, each control applying them its own way.
	 */
	@Test
	public void eachControlAppliesItsColours() throws Exception {
		// Type 5 (ids 2 to 4) gets a transparent, a green and a default background. Type 6 (ids 5
		// and 6) gets transparent and green. Type 2 (id 7) gets transparent.
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 1, 10, ", PGDTXT", ", 'Red on blue'"),
				ProjectFixture.control(2, 5, 60, "", ""),
				ProjectFixture.control(3, 5, 110, "", ""),
				ProjectFixture.control(4, 5, 160, "", ""),
				ProjectFixture.control(5, 6, 210, "", ""),
				ProjectFixture.control(6, 6, 260, "", ""),
				ProjectFixture.control(7, 2, 310, "", ""),
				"UPDATE MFPGD SET PGDFCR = '255000000', PGDBCR = '000000255' WHERE PGDIDC = 1",
				"UPDATE MFPGD SET PGDBCR = '-1' WHERE PGDIDC IN (2, 5, 7)",
				"UPDATE MFPGD SET PGDBCR = '000255000' WHERE PGDIDC IN (3, 6)",
				"UPDATE MFPGD SET PGDBCR = '-2' WHERE PGDIDC = 4" },
				new String[0]);
		// Shows page 2 and takes its loaded controls.
		PageControlsLoader page = ProjectFixture.show(2).controlList;
		// A green background on types 5 and 6 is expected as a MULTIPLY filter over the default
		// background, not as a plain colour. assertEquals compares the filters by colour and mode.
		PorterDuffColorFilter green = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);

		EditControl text = (EditControl) page.findControlById(1);
		// '255000000' read as RRRGGGBBB is red 255, green 0 and blue 0, which is Color.RED.
		// Likewise '000000255' gives Color.BLUE.
		assertEquals(Color.RED, text.textView.getCurrentTextColor());
		// The entry control puts its background colour on its text view as a plain ColorDrawable.
		assertEquals(Color.BLUE, ((ColorDrawable) text.textView.getBackground()).getColor());

		// A PGDBCR of -1 replaces the background with a transparent ColorDrawable.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) page.findControlById(2).getView().getBackground()).getColor());
		assertEquals(green, page.findControlById(3).getView().getBackground().getColorFilter());
		// A PGDBCR of -2 keeps the default background, with no filter.
		assertNull(page.findControlById(4).getView().getBackground().getColorFilter());

		// For the drop-down, the spinner background's current drawable is a nine-patch that
		// carries any filter in its paint. Here -1 leaves that paint unfiltered.
		assertNull(((NinePatchDrawable) ((DropdownOptionsField) page.findControlById(5)).spinner.getBackground().getCurrent()).getPaint().getColorFilter());
		assertEquals(green, ((NinePatchDrawable) ((DropdownOptionsField) page.findControlById(6)).spinner.getBackground().getCurrent()).getPaint().getColorFilter());

		// Type 2 with -1 gets the same transparent ColorDrawable as control 2.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) page.findControlById(7).getView().getBackground()).getColor());
	}
}
