/*
 * A Robolectric test, with native graphics, of the draw control on page 2: control 1 is a 300 x
 * 300 draw control, and control 2's X1 event runs two MFACT actions in ACTORD order, action 75 and
 * then action 73. The test clicks control 2, polls for the saved file while running the main
 * looper, then decodes the PNG and checks its width and two pixels at positions scaled by
 * scalePixelsForPlane.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;

/** The draw control (type 7): the page's actions draw on its bitmap and save it to a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawControlTest {

	@After
	public void closeProject() {
		// Runs after every test so the project and its files do not stay open.
		ProjectFixture.close();
	}

	/** A click draws a red rectangle (action 75) and saves the drawing as PNG (action 73). */
	@Test
	public void drawnRectangleIsSavedToTheFile() throws Exception {
		// ACTPAR fields are joined with char(3) by SQLite's replace. The doubled quotes make the
		// second field of action 73 the quoted text 'draw.png'.
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 7, 10, "", ""),
				ProjectFixture.control(2, 5, 400, ", PGDTXT", ", 'Draw'"),
				"UPDATE MFPGD SET PGDWDT = '300', PGDHGT = '300', PGDBCR = '-1' WHERE PGDIDJ = 2 AND PGDIDC = 1",
				"UPDATE MFPGD SET PGDEVN = 'X1' WHERE PGDIDJ = 2 AND PGDIDC = 2",
				"INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES "
						+ "(10, 2, 2, 'X1', 75, replace('CTRL(1)|20|20|100|50|000000000|2|1|255000000', '|', char(3)), 1), "
						+ "(11, 2, 2, 'X1', 73, replace('CTRL(1)|''draw.png''|0', '|', char(3)), 2)" },
				new String[0]);
		CMyFormDlg form = ProjectFixture.show(2);
		// The actions save under the project directory, so the file is looked for there.
		File file = new File(CDadosCarregados.projectDir, "draw.png");

		// performClick returns true only when a click listener is attached, which shows the X1
		// event was bound.
		assertTrue(form.controlList.findControlById(2).getView().performClick());
		long end = System.currentTimeMillis() + 5000;
		// The actions finish off the test thread, so the loop runs the main looper for them. It
		// also waits for a non-empty length, so a file that exists but has no bytes yet is not
		// decoded, and it gives up after 5 s.
		while (!file.exists() || file.length() == 0) {
			assertTrue("the drawing was not saved", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		Bitmap saved;
		try (FileInputStream in = new FileInputStream(file)) {
			saved = BitmapFactory.decodeStream(in);
		}
		// decodeStream returns null when the bytes are not an image it can read.
		assertNotNull(saved);
		// The saved bitmap has the control's width scaled to the screen; plane 1 is used for x and
		// plane 2 for y throughout.
		assertEquals(form.scalePixelsForPlane(300, 1), saved.getWidth());
		assertEquals(Color.RED, saved.getPixel(form.scalePixelsForPlane(70, 1), form.scalePixelsForPlane(45, 2)));
		// A point away from the rectangle keeps the background colour.
		assertEquals(Color.WHITE, saved.getPixel(form.scalePixelsForPlane(200, 1), form.scalePixelsForPlane(200, 2)));
	}
}
