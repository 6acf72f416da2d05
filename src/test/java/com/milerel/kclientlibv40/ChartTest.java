/*
 * Robolectric tests that build a project through ProjectFixture, show its page 2 and check that
 * chart controls (type 12) take their series from the KDB and paint them. ProjectFixture.open is
 * called first, then show returns the form, and closeProject closes the fixture after each test.
 * The draw helper measures, lays out and renders a view into a bitmap, and count tallies the
 * pixels of one exact colour in it.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.androidplot.pie.PieChart;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the pixel counts below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

	@After
	public void closeProject() {
		// Runs after every test, failed ones included, so one test's project does not stay open
		// into the next.
		ProjectFixture.close();
	}

	/**
	 * A line chart fed by a table of the KDB gets its series when the page refreshes, and draws
	 * it; a bar chart on the same rows draws its bars, a pie chart gets one segment per row.
	 */
	@Test
	public void chartDrawsTheSeriesOfItsQuery() throws Exception {
		// The UPDATE sets every control of page 2 to 460 x 400; draw relies on those sizes through
		// the views' layout params.
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 12, 10, ", PGDSTP, PGDTPC, PGDCTB, PGDCCL, PGDLEP, PGDSTC",
						", '3', '2', 'SALES', 'MONTH', 'AMOUNT', 'COLOR'"),
				ProjectFixture.control(2, 12, 420, ", PGDSTP, PGDTPC, PGDCTB, PGDCCL, PGDLEP, PGDSTC",
						", '1', '2', 'SALES', 'MONTH', 'AMOUNT', 'COLOR'"),
				ProjectFixture.control(3, 12, 420, ", PGDSTP, PGDTPC, PGDCTB, PGDCCL, PGDLEP, PGDSTC",
						", '2', '2', 'SALES', 'MONTH', 'AMOUNT', 'COLOR'"),
				"INSERT INTO MFODB (ODBIDP, ODBTYP, ODBNUM) VALUES (1, 1, 0)",
				"INSERT INTO MFTAB (TABIDO, TABTAB, TABIDP) VALUES (1, 'SALES', 1)",
				"UPDATE MFPGD SET PGDWDT = '460', PGDHGT = '400' WHERE PGDIDJ = 2" },
				new String[] {
				"CREATE TABLE SALES (MONTH TEXT, AMOUNT NUMERIC, COLOR TEXT)",
				"INSERT INTO SALES VALUES ('Jan', 10, '255000000'), ('Feb', 30, '255000000'), ('Mar', 20, '255000000')" });
		// The assertions below treat typeTwelveControls[0], [1] and [2] as the line, pie and bar
		// charts built from controls 1, 2 and 3.
		CMyFormDlg form = ProjectFixture.show(2);
		GraphElement chart = form.controlList.typeTwelveControls[0];
		XYPlot plot = (XYPlot) chart.chartView;

		// One series for the whole table, with one point per row of SALES.
		assertEquals(1, plot.getSeriesSet().size());
		XYSeries series = plot.getSeriesSet().iterator().next();
		assertEquals(3, series.size());
		// Index 1 is the second inserted row (Feb, 30), so points keep the insertion order of the
		// rows.
		assertEquals(30.0, series.getY(1).doubleValue(), 0.0);

		Bitmap bitmap = draw(plot);
		// A drawn line covers few pixels and filled bars cover many, hence the thresholds of 20
		// here and 1000 below.
		assertTrue("the series line is not drawn", count(bitmap, Color.RED) > 20);
		PieChart pie = (PieChart) form.controlList.typeTwelveControls[1].chartView;
		assertEquals(3, pie.getSeriesSet().size());
		// chartView is cast to View because draw takes a View and only the XYPlot above was cast.
		Bitmap bars = draw((View) form.controlList.typeTwelveControls[2].chartView);
		assertTrue("the bars are not drawn", count(bars, Color.RED) > 1000);
	}

	/**
	 * A bar chart by category (type 4) on its own SQL (PGDTPC 3), colours left automatic, gets
	 * one item per row and one series per category.
	 */
	@Test
	public void categoryChartOnItsSqlShowsEachRowWithAutomaticColours() throws Exception {
		// PGDTPC '3' takes the rows from the SQL in PGDSLT, and PGDADS names REGION; each of the
		// three rows has a different REGION.
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 12, 10, ", PGDSTP, PGDTPC, PGDSLT, PGDADS",
						", '4', '3', 'Select REGION, MONTH, AMOUNT From SALES', 'REGION'"),
				"UPDATE MFPGD SET PGDWDT = '460', PGDHGT = '400' WHERE PGDIDJ = 2" },
				new String[] {
				"CREATE TABLE SALES (REGION TEXT, MONTH TEXT, AMOUNT NUMERIC)",
				"INSERT INTO SALES VALUES ('North', 'Jan', 10), ('South', 'Feb', 30), ('West', 'Mar', 20)" });
		GraphElement chart = ProjectFixture.show(2).controlList.typeTwelveControls[0];

		// Three rows give a spacing of 3 and, with three distinct regions, three series.
		assertEquals(3, chart.getSpacing());
		assertEquals(3, ((XYPlot) chart.chartView).getSeriesSet().size());
	}

	/**
	 * Only pixels exactly equal to color, alpha included, are counted, so blended edge pixels are
	 * left out. Every pixel is read once, for example 460 x 400 = 184000 calls.
	 */
	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					n++;
		return n;
	}

	/**
	 * The layout params must hold concrete pixel sizes: EXACTLY with MATCH_PARENT or WRAP_CONTENT
	 * would not give the control's size. Without measure and layout the view would have no size,
	 * and createBitmap rejects a zero width or height.
	 */
	private static Bitmap draw(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
