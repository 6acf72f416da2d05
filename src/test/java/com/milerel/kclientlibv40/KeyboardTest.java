package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The keyboards that action 82 (CMyFormDlg.openInputDialog) starts, and the value they return. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	@After
	public void closeProject() {
		ProjectFixture.close();
	}

	/** Page 2: entry field 1 holding 'Bob', button 2 whose click runs action 82 with params. */
	private static CMyFormDlg page(String params) throws Exception {
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 2, 10, "", ""),
				ProjectFixture.control(2, 5, 100, ", PGDTXT", ", 'Type'"),
				"UPDATE MFPGD SET PGDEVN = 'X1' WHERE PGDIDC = 2",
				"INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES (10, 2, 2, 'X1', 82, '"
						+ params.replace("'", "''").replace('|', '\u0003') + "', 1)" },
				new String[0]);
		CMyFormDlg form = ProjectFixture.show(2);
		form.controlList.setControlValue(1, "Bob");
		return form;
	}

	/** Clicks the button and returns the keyboard the action starts (the action thread waits for it). */
	private static ShadowActivity.IntentForResult clickAndGetKeyboard(CMyFormDlg form) throws Exception {
		assertTrue(form.controlList.findControlById(2).getView().performClick());
		long end = System.currentTimeMillis() + 5000;
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(form).getNextStartedActivityForResult()) == null) {
			assertTrue("no keyboard started", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return started;
	}

	private static void awaitValue(CMyFormDlg form, String expected) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!form.controlList.getControlValue("1").equals(expected)) {
			assertTrue("field holds '" + form.controlList.getControlValue("1") + "'", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	private static Button button(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The text keyboard opens with the field's value, and OK puts the typed text into the field. */
	@Test
	public void textKeyboardReturnsTheTypedTextToTheField() throws Exception {
		CMyFormDlg form = page("1||||CTRL(1)|0|0|0|80|50|0||'Name'|0");
		ShadowActivity.IntentForResult started = clickAndGetKeyboard(form);
		assertEquals(CTeclAlNum.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(5, started.requestCode);

		CTeclAlNum keyboard = Robolectric.buildActivity(CTeclAlNum.class, started.intent).setup().get();
		assertEquals("Bob", keyboard.textField.getText().toString());
		assertEquals("Name", keyboard.getTitle().toString());
		keyboard.textField.setText("Ann");
		assertTrue(button(keyboard, "OK").performClick());
		assertTrue(keyboard.isFinishing());
		shadowOf(form).receiveResult(started.intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());

		awaitValue(form, "Ann");
	}

	/** The number keyboard: the value is kept within the action's minimum and maximum. */
	@Test
	public void numberKeyboardClampsToTheActionsBounds() throws Exception {
		CMyFormDlg form = page("2|5|50|0|CTRL(1)|0|0|0|80|50|0||''|0");
		ShadowActivity.IntentForResult started = clickAndGetKeyboard(form);
		assertEquals(CTeclNum.class.getName(), started.intent.getComponent().getClassName());

		CTeclNum keyboard = Robolectric.buildActivity(CTeclNum.class, started.intent).setup().get();
		keyboard.valueField.setText("3");
		assertTrue(button(keyboard, "OK").performClick());
		shadowOf(form).receiveResult(started.intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());

		awaitValue(form, "5");
	}

	/**
	 * The date and time keyboard opens on the field's value read with the action's mask, and
	 * returns the picked date and time written with it.
	 */
	@Test
	public void dateTimeKeyboardReadsAndWritesTheMask() throws Exception {
		CMyFormDlg form = page("5||||CTRL(1)|0|0|0|80|50|0|'dd/MM/yyyy HH:mm'|''|0");
		form.controlList.setControlValue(1, "25/12/2026 13:45");
		ShadowActivity.IntentForResult started = clickAndGetKeyboard(form);
		assertEquals(CTeclDateTime.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(7, started.requestCode);

		CTeclDateTime keyboard = Robolectric.buildActivity(CTeclDateTime.class, started.intent).setup().get();
		assertEquals(2026, keyboard.datePicker.getYear());
		assertEquals(11, keyboard.datePicker.getMonth());
		assertEquals(13, keyboard.timePicker.getCurrentHour().intValue());
		keyboard.datePicker.updateDate(2027, 0, 2);
		keyboard.timePicker.setCurrentHour(9);
		keyboard.timePicker.setCurrentMinute(5);
		assertTrue(button(keyboard, "OK").performClick());
		shadowOf(form).receiveResult(started.intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());

		awaitValue(form, "02/01/2027 09:05");
	}
}
