/*
 * Runs the actions wired into ActionRunner directly through runAction against a page with a field
 * and a draw control, feeding device answers through Robolectric shadows. Quick actions run on the
 * test thread via run. Actions that wait for the device go through runWhile, on their own thread,
 * while the test thread idles the main looper and feeds the answer: a scanner activity result,
 * simulated locations, recognition results or the speech engine's init. Each test checks the
 * returned error text and the values written to controls or VAR entries. tearDown clears the
 * static device state in CDadosCarregados that these actions set.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The actions joined to ActionRunner's table (barcode drawing 85, scan 144, location 15/18,
 * speech recognition 200.., text to speech 210..), each run through runAction; what a device
 * would deliver is fed through Robolectric's shadows while the action waits on its own thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiredActionsTest
{
	DevicePage page;
	ActionRunner runner;

	@Before
	public void setUp() throws Exception
	{
		// The screen size, which the page's scale (and the draw control's bitmap) is taken from.
		CDadosCarregados.initialize(org.robolectric.RuntimeEnvironment.getApplication());
		page = DevicePage.open(DevicePage.FIELD, DevicePage.DRAW);
		// The handler is bound to the main looper, the one runWhile idles while an action waits.
		runner = new ActionRunner(new Handler(Looper.getMainLooper()), page.form);
	}

	@After
	public void tearDown()
	{
		page.close();
		// These are static, so a recogniser, engine, tracker, location manager or scanner type
		// left by one test would otherwise reach the next.
		CDadosCarregados.speechRecognition = null;
		CDadosCarregados.textToSpeech = null;
		CDadosCarregados.gpsTracker = CDadosCarregados.networkTracker = null;
		CDadosCarregados.locationManager = null;
		CDadosCarregados.scannerType = 0;
	}

	/** Runs the action on this (the UI) thread and returns its error text ("" on success). */
	String run(int code, ActionParams p)
	{
		runner.runAction(code, p, -2);
		// The action's error text is read from its callback's cursor, where "" means success.
		return p.callback.cursor.message;
	}

	/**
	 * Runs the action on a thread of its own, as ActionRunner does, while this thread runs the UI
	 * looper and calls feed until it returns true (the device's answer was given).
	 */
	String runWhile(int code, ActionParams p, BooleanSupplier feed) throws Exception
	{
		// A daemon thread, so an action that never returns cannot keep the JVM alive.
		Thread thread = new Thread(() -> runner.runAction(code, p, -2));
		thread.setDaemon(true);
		thread.start();
		boolean fed = false;
		long end = System.currentTimeMillis() + 10000;
		// Each pass idles the main looper so posted work runs, offers feed a turn until it has
		// once returned true, then waits up to 20 ms for the action thread. After 10 seconds the
		// loop stops and the assertion below fails.
		while (thread.isAlive() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (!fed)
				fed = feed.getAsBoolean();
			thread.join(20);
		}
		assertFalse("action " + code + " did not end", thread.isAlive());
		return p.callback.cursor.message;
	}

	@Test
	public void barcodeIsDrawnOnTheDrawControl()
	{
		// Control 7 is the draw control; its bitmap starts with no pure black pixel.
		Bitmap bitmap = page.form.controlList.findItemById(7).image.bitmap;
		assertEquals(0, blackPixels(bitmap));
		// value; symbology 6 (PDF417); X and Y scaling; left; top; angle; draw; file; encoding;
		// width; height; length destination
		assertEquals("", run(85, page.action("'KCLIENT'", "6", "1", "0", "10", "10", "0", "CTRL(7)", "''", "0", "0", "0", "")));
		// A successful draw must have blackened some pixels.
		assertTrue(blackPixels(bitmap) > 0);
		// The same call aimed at a control that does not exist.
		assertEquals("Draw not found!", run(85, page.action("'KCLIENT'", "6", "1", "0", "10", "10", "0", "CTRL(99)", "''", "0", "0", "0", "")));
	}

	/**
	 * Counts only pixels exactly equal to opaque black, so grey edge pixels are not counted.
	 */
	static int blackPixels(Bitmap bitmap)
	{
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int count = 0;
		for (int pixel : pixels)
			if (pixel == Color.BLACK)
				count++;
		return count;
	}

	@Test
	public void scanResultOfTheScannerActivityLandsInTheDestinations() throws Exception
	{
		CDadosCarregados.scannerType = 0;
		// The feed waits until the scanner activity has been started for a result, checks request
		// code 11, and returns RESULT_OK with the scanned text and its format.
		String error = runWhile(144, page.action("CTRL(2)", "VAR(4)", "0", "0"), () -> {
			ShadowActivity.IntentForResult request = shadowOf(page.form).getNextStartedActivityForResult();
			if (request == null)
				return false;
			assertEquals(11, request.requestCode);
			Intent data = new Intent().putExtra("SCAN_RESULT", "4711").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
			shadowOf(page.form).receiveResult(request.intent, Activity.RESULT_OK, data);
			return true;
		});
		assertEquals("", error);
		assertEquals("4711", page.value(2));
		// The scanned text lands in control 2, and the format QR_CODE arrives in VAR(4) as "41".
		assertEquals("41", CDadosCarregados.varValues[4]);
	}

	@Test
	public void locationFixLandsInTheDestinations() throws Exception
	{
		shadowOf(page.form.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Reading a location before action 15 has started updates fails at once.
		assertEquals("Location updates not started!", run(18, page.action("1000", "VAR(1)")));
		assertEquals("", run(15, page.action("1")));
		LocationManager manager = (LocationManager) page.form.getSystemService(Context.LOCATION_SERVICE);
		// A one-element array lets the lambda advance the timestamp, so each simulated location is
		// one second newer than the last.
		long[] nanos = { 1000000000L };
		// The feed always returns false, so a new location is simulated on every pass until the
		// action ends.
		String error = runWhile(18, page.action("5000", "VAR(1)", "VAR(2)", "", "", "", "", "VAR(3)"), () -> {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLongitude(8.5);
			fix.setLatitude(47.25);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(nanos[0] += 1000000000L);
			shadowOf(manager).simulateLocation(fix);
			return false;
		});
		assertEquals("", error);
		// Coordinates are stored times 100000: longitude 8.5 gives 850000, latitude 47.25 gives
		// 4725000.
		assertEquals(850000.0, Utils.toDouble(CDadosCarregados.varValues[1]), 0.001);
		assertEquals(4725000.0, Utils.toDouble(CDadosCarregados.varValues[2]), 0.001);
		assertEquals("2", CDadosCarregados.varValues[3]);
	}

	@Test
	public void recognizedSpeechLandsInTheDestinations() throws Exception
	{
		ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
		shadowOf(page.form.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(page.form.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		// Recognition before action 200 fails at once, as no recogniser exists yet.
		assertEquals("Speech recognition not started!", run(202, page.action("CTRL(2)", "VAR(5)", "0", "''", "0")));
		assertEquals("", run(200, page.action()));
		// The feed waits until the recogniser is listening, then delivers one text scored 0.75.
		String error = runWhile(202, page.action("CTRL(2)", "VAR(5)", "50", "''", "0"), () -> {
			SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
			if (recognizer == null || shadowOf(recognizer).getLastRecognizerIntent() == null)
				return false;
			Bundle results = new Bundle();
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("open the gate")));
			results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] { 0.75f });
			shadowOf(recognizer).triggerOnResults(results);
			return true;
		});
		assertEquals("", error);
		assertEquals("open the gate", page.value(2));
		// 0.75 is stored as 75, above the threshold of 50, so the text was taken.
		assertEquals(75.0, Utils.toDouble(CDadosCarregados.varValues[5]), 0.001);
		assertEquals("", run(201, page.action()));
		// Action 201 stops recognition and clears the static recogniser.
		assertEquals(null, CDadosCarregados.speechRecognition);
	}

	@Test
	public void textIsSpokenByTheEngine() throws Exception
	{
		// Speaking before action 210 has created the engine fails at once.
		assertEquals("Text to speech not started!", run(212, page.action("'Hello'", "0", "0")));
		// Action 210 waits for the engine's init; once the engine exists, the feed calls its init
		// listener with SUCCESS.
		String error = runWhile(210, page.action(), () -> {
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts == null)
				return false;
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			return true;
		});
		assertEquals("", error);
		assertNotNull(CDadosCarregados.textToSpeech);
		// The text parameter is an expression: 'Hello, ' joined with control 2's value.
		assertEquals("", run(212, page.action("'Hello, ' + CTRL(2)", "0", "0")));
		assertEquals("Hello, " + page.value(2), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertEquals("", run(211, page.action()));
		// Action 211 shuts the engine down.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}
}
