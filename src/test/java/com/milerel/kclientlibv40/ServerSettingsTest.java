/*
 * Drives the server settings activity under Robolectric and checks what it stores in row 1 of
 * MFSYN. The test fills the activity's nine fields and the encrypted check box, then presses OK
 * through clickOk. It reads the row back with rows. A port of 70000 must leave the activity open
 * and the table empty; 4711 must finish it with result code 1 and write the row.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The sync server settings screen writes the MFSYN row that CSincronizarDlg reads. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

	@After
	public void close() {
		ProjectFixture.close();
	}

	/** Clicks the screen's OK button. */
	private static void clickOk(CSincronizarServerDlg dlg) {
		// The OK button is found by position: the content view's ScrollView, its LinearLayout,
		// that layout's last child (the button row), then the row's first child. The text check
		// makes a changed layout fail here rather than press another button.
		ScrollView scroll = (ScrollView) ((ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout layout = (LinearLayout) scroll.getChildAt(0);
		LinearLayout buttons = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
		Button ok = (Button) buttons.getChildAt(0);
		assertEquals("OK", ok.getText().toString());
		ok.performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void okSavesTheServerAndAWrongPortIsRefused() throws Exception {
		ProjectFixture.open(new String[0], new String[0]);
		CSincronizarServerDlg dlg = Robolectric.buildActivity(CSincronizarServerDlg.class).setup().get();
		String[] values = { "Main", "sync.local", "70000", "ann", "secret", "comm", "30", "3", "5" };
		for (int i = 0; i < values.length; i++)
			dlg.fields[i].setText(values[i]);
		dlg.encrypted.setChecked(true);

		// 70000 lies above 65535, the largest TCP port, so the save is refused and nothing is
		// written.
		clickOk(dlg);
		assertFalse(dlg.isFinishing());
		assertEquals("", rows());

		dlg.fields[2].setText("4711");
		clickOk(dlg);

		assertTrue(dlg.isFinishing());
		assertEquals(1, org.robolectric.Shadows.shadowOf(dlg).getResultCode());
		assertEquals("3|sync.local|4711|ann|secret|comm|1|S", rows());
	}

	private static String rows() {
		DbCursor s = new DbCursor(CDadosCarregados.mainDb);
		s.execute("Select SYNTIP, SYNSRV, SYNPRT, SYNUSR, SYNPWD, SYNMPW, SYNENC, SYNREC From MFSYN Where SYNNUM = 1");
		StringBuilder b = new StringBuilder();
		s.moveFirst();
		// With no row the result stays "", which is what the refused save is compared against.
		if (!s.isEof())
			for (int i = 0; i < 8; i++)
				b.append(i == 0 ? "" : "|").append(s.getString(i));
		s.close();
		return b.toString();
	}
}
