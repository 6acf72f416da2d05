/*
 * Exercises the speech actions on pages opened by DevicePage, with Robolectric's shadow recogniser
 * and shadow text-to-speech engine in place of the device's engines. Each test starts recognition
 * with action 200 or the engine with action 210. It then runs the action under test and checks the
 * error text from page.finish and the values left in the page's controls. hear and ready supply
 * what a device would deliver: results once the recogniser is listening, and the engine's
 * successful init. A recognition service is registered before every test, and the static
 * recogniser and engine are cleared after it.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Speech recognition (actions 200..205) and text to speech (210..216) on the device's engines. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest
{
	static final String WORDS = DevicePage.control(3, 2, "Score", 200, 440, 70);

	DevicePage page;

	/**
	 * Registers a service answering the android.speech.RecognitionService intent, so the device
	 * reports a recognition service to code that looks for one.
	 */
	@Before
	public void recognitionService()
	{
		// a device with a speech recognition service
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter("android.speech.RecognitionService"));
	}

	@After
	public void close()
	{
		page.close();
		// Both fields are static, so clearing them keeps a recogniser or engine from one test out
		// of the next.
		CDadosCarregados.speechRecognition = null;
		CDadosCarregados.textToSpeech = null;
	}

	/**
	 * Builds the results bundle a recogniser hands over, one text and its confidence; scores are
	 * shown times 100, so 0.9f gives "90.00".
	 */
	static Bundle heard(String text, float score)
	{
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		b.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] { score });
		return b;
	}

	/**
	 * The recogniser intent hear answered last; hear waits for a different one, so each call
	 * answers a new listen and never one already served.
	 */
	Intent listened;

	/** Waits until the recogniser listens (anew), then lets it hear results. */
	void hear(Bundle results, boolean partial) throws Exception
	{
		// Waits until a recogniser exists, has been started with an intent, and that intent is not
		// the one answered last time.
		page.await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
				&& shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null
				&& shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != listened);
		listened = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		if (partial)
			recognizer.triggerOnPartialResults(results);
		else
			recognizer.triggerOnResults(results);
	}

	@Test
	public void theConfidenceThresholdDecidesWhatIsTaken() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, WORDS);
		page.start(200);
		assertEquals("", page.finish(page.action()));

		// Threshold 50 against a score of 0.4, which is 40: below it, so the error comes back and
		// control 2 stays empty.
		ActionParams p = page.start(202, "CTRL(2)", "CTRL(3)", "50", "''", "0");
		hear(heard("too quiet", 0.4f), false);
		assertEquals("Insufficient confidence!", page.finish(p));
		assertEquals("", page.value(2));

		// a score of 0 is no score: taken whatever the threshold
		p = page.start(202, "CTRL(2)", "CTRL(3)", "50", "''", "0");
		hear(heard("unscored", 0f), false);
		assertEquals("", page.finish(p));
		assertEquals("unscored", page.value(2));
		// The missing score is written as -1, shown as "-1.00".
		assertEquals("-1.00", page.value(3).trim());

		// continuous (203): partial results under the threshold are dropped
		p = page.start(203, "CTRL(2)", "CTRL(3)", "60");
		// The continuous action reports success at once; its results arrive afterwards while the
		// recogniser keeps listening.
		assertEquals("", page.finish(p));
		// A partial score of 50 is under 60, so control 2 keeps the earlier text.
		hear(heard("mumble", 0.5f), true);
		assertEquals("unscored", page.value(2));
		// Triggered directly rather than through hear, which would wait for a new recogniser
		// intent while this listen is still going.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(heard("loud and clear", 0.9f));
		assertEquals("loud and clear", page.value(2));
		assertEquals("90.00", page.value(3).trim());
	}

	@Test
	public void anErrorBeforeTheEndOfSpeechEndsASingleRecognitionWithNothingRecognized() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, WORDS);
		page.start(200);
		assertEquals("", page.finish(page.action()));

		ActionParams p = page.start(202, "CTRL(2)", "CTRL(3)", "50", "''", "0");
		page.await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
				&& shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
		// The error comes before any result, so the single recognition ends with no text and
		// control 2 stays empty.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
		assertEquals("Nothing recognized!", page.finish(p));
		assertEquals("", page.value(2));
	}

	@Test
	public void aSupportedLanguageWithoutACountryCanBeChosen() throws Exception
	{
		// the recognition service supports German, tagged without a country
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Bundle languages = new Bundle();
				languages.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("de")));
				// The language list goes back as result extras of the broadcast sent with
				// ACTION_GET_LANGUAGE_DETAILS.
				setResultExtras(languages);
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
		page = DevicePage.open(DevicePage.FIELD, WORDS);
		page.start(200);
		assertEquals("", page.finish(page.action()));

		// Action 205 accepts 'de' because the service listed it, even though the tag has no
		// country part.
		ActionParams p = page.start(205, "'de'");
		assertEquals("", page.finish(p));
		p = page.start(202, "CTRL(2)", "CTRL(3)", "0", "''", "0");
		hear(heard("guten Tag", 0.9f), false);
		assertEquals("", page.finish(p));
		// The intent sent for the listen carries the chosen language as its preference.
		assertEquals("de", listened.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));
	}

	/** The engine the init action created reports itself ready, as the device's engine does. */
	TextToSpeech ready() throws Exception
	{
		// Waits for the instance the init action created, then calls its init listener with
		// SUCCESS by hand.
		page.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return engine;
	}

	@Test
	public void theVoiceIsChosenByLanguageAndCountryThenByLanguage() throws Exception
	{
		Voice portugal = new Voice("pt-PT", new Locale("pt", "PT"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
		Voice brazil = new Voice("pt-BR", new Locale("pt", "BR"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
		ShadowTextToSpeech.addVoice(portugal);
		ShadowTextToSpeech.addVoice(brazil);
		page = DevicePage.open(DevicePage.FIELD);
		// text to speech (210), voice by language (216)
		ActionParams p = page.start(210);
		// finish is called only after the engine has reported ready.
		TextToSpeech engine = ready();
		assertEquals("", page.finish(p));

		// 'pt-BR' matches a voice by both language and country, so the Brazilian voice is set.
		p = page.start(216, "'pt-BR'", "0");
		assertEquals("", page.finish(p));
		assertEquals(brazil, shadowOf(engine).getCurrentVoice());

		// no Angolan voice: the first Portuguese one
		p = page.start(216, "'pt-AO'", "0");
		assertEquals("", page.finish(p));
		// Only the language is checked, not which of the two Portuguese voices was taken.
		assertEquals("pt", shadowOf(engine).getCurrentVoice().getLocale().getLanguage());

		p = page.start(216, "'de-DE'", "0");
		// No voice has the language de, so the action reports the error.
		assertEquals("Language not available!", page.finish(p));
	}
}
