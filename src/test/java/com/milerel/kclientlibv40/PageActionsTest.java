package com.milerel.kclientlibv40;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The demo page (page 1 of QSystem_demo.sql): its controls from MFPGD and the actions of its button. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

	/** A project that is no demo, as openProject marks one. */
	@Before
	public void noDemo() {
		CDadosCarregados.demoLicense = false;
		CDadosCarregados.demoProject = false;
	}

	@After
	public void closeProject() {
		ProjectFixture.close();
	}

	/** Typing a name and clicking "Say hello" runs the button's MFACT row: the greeting shows the name. */
	@Test
	public void clickRunsTheButtonsActionAndTheGreetingShows() throws Exception {
		ProjectFixture.open(new String[0], new String[0]);
		View root = ProjectFixture.show(1).getWindow().getDecorView();
		EditText name = find(root, EditText.class, "Your name");
		assertNotNull("entry field", name);
		name.setText("Ann");
		find(root, Button.class, "Say hello").performClick();
		assertNotNull("greeting", await(root, "Hello, Ann"));
	}

	/**
	 * An event runs only the MFACT rows of its page, control and event, in ACTORD order; an event
	 * with no row runs nothing.
	 */
	@Test
	public void eventRunsOnlyItsOwnRowsInOrder() throws Exception {
		ProjectFixture.open(new String[] { "DELETE FROM MFACT",
				act(10, 1, 3, "X1", 1, "CTRL(4) + 'b'", 2), act(11, 1, 3, "X1", 1, "'a'", 1),
				act(12, 2, 3, "X1", 1, "CTRL(4) + 'x'", 3), act(13, 1, 2, "X1", 1, "CTRL(4) + 'x'", 3),
				act(14, 1, 3, "X18", 1, "CTRL(4) + 'x'", 3) }, new String[0]);
		CMyFormDlg form = ProjectFixture.show(1);
		View root = form.getWindow().getDecorView();
		find(root, Button.class, "Say hello").performClick();
		assertNotNull(await(root, "ab"));
		assertFalse(new ActionRunner(new Handler(Looper.getMainLooper()), form).runEvent(1, 3, "X2"));
		assertFalse(new ActionRunner(new Handler(Looper.getMainLooper()), form).runEvent(1, 4, "X1"));
		ShadowLooper.idleMainLooper();
		assertNotNull(find(root, TextView.class, "ab"));
	}

	/** The first failing action ends the run and is shown; an unknown action code is such a failure. */
	@Test
	public void unknownActionIsAnErrorThatStopsTheRun() throws Exception {
		ProjectFixture.open(new String[] { "DELETE FROM MFACT", act(10, 1, 3, "X1", 1, "'one'", 1),
				"INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES (11, 1, 3, 'X1', 999, '', 2)",
				act(12, 1, 3, "X1", 1, "'three'", 3) }, new String[0]);
		View root = ProjectFixture.show(1).getWindow().getDecorView();
		find(root, Button.class, "Say hello").performClick();
		assertNotNull(await(root, "one"));
		AlertDialog box;
		for (long end = System.currentTimeMillis() + 10000; (box = errorBox()) == null && System.currentTimeMillis() < end; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		assertNotNull("no error box", box);
		String message = String.valueOf(shadowOf(box).getMessage());
		assertTrue(message, message.contains("Unknown action 999"));
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The run ends when its busy dialog goes.
		for (long end = System.currentTimeMillis() + 10000; busy() && System.currentTimeMillis() < end; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		assertFalse(busy());
		assertNotNull(find(root, TextView.class, "one"));
	}

	static AlertDialog errorBox() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
				return (AlertDialog) d;
		return null;
	}

	static boolean busy() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** An MFACT row of action 1 (setVariable) putting expression into CTRL(4). */
	static String act(int id, int page, int control, String event, int code, String expression, int order) {
		return "INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES (" + id + ", " + page + ", "
				+ control + ", '" + event + "', " + code + ", 'CTRL(4)' || char(3) || '" + expression.replace("'", "''") + "', " + order + ")";
	}

	/** The view of class type whose text or hint is text (any when null), null when the page has none. */
	public static <T extends TextView> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
				&& (text == null || text.contentEquals(((TextView) view).getText())
						|| text.contentEquals(String.valueOf(((TextView) view).getHint()))))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits (the actions run on a thread of their own) until a text view shows text. */
	static TextView await(View root, String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		TextView view;
		while ((view = find(root, TextView.class, text)) == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return view;
	}
}
