package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** What the speech recogniser hears reaches the fields of the speech actions (200..204). */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest
{
	static final String WORDS = DevicePage.control(3, 2, "Score", 200, 440, 70);

	DevicePage page;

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
		CDadosCarregados.speechRecognition = null;
	}

	static Bundle heard(String text, float score)
	{
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		b.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] { score });
		return b;
	}

	Intent listened;

	/** Waits until the recogniser listens (anew), then lets it hear results. */
	void hear(Bundle results, boolean partial) throws Exception
	{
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
	public void anUtteranceReachesTheFieldsOfTheRecognizeAction() throws Exception
	{
		// click: start recognition (200), recognize one utterance into 2 and 3, threshold 50 (202)
		page = DevicePage.open(DevicePage.FIELD, WORDS, DevicePage.control(7, 7, "Draw", 300, 300, 200, "X1"),
				DevicePage.act(7, "X1", 200), DevicePage.act(7, "X1", 202, "CTRL(2)", "CTRL(3)", "50", "''", "0"));
		page.form.controlList.findItemById(7).view.performClick();
		hear(heard("open the door", 0.87f), false);
		page.await(() -> page.value(3).length() > 0);
		assertEquals("open the door", page.value(2));
		assertEquals("87.00", page.value(3).trim());
	}

	@Test
	public void theConfidenceThresholdDecidesWhatIsTaken() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, WORDS);
		page.start(200);
		assertEquals("", page.finish(page.action()));

		ActionParams p = page.start(202, "CTRL(2)", "CTRL(3)", "50", "''", "0");
		hear(heard("too quiet", 0.4f), false);
		assertEquals("Insufficient confidence!", page.finish(p));
		assertEquals("", page.value(2));

		// a score of 0 is no score: taken whatever the threshold
		p = page.start(202, "CTRL(2)", "CTRL(3)", "50", "''", "0");
		hear(heard("unscored", 0f), false);
		assertEquals("", page.finish(p));
		assertEquals("unscored", page.value(2));
		assertEquals("-1.00", page.value(3).trim());

		// continuous (203): partial results under the threshold are dropped
		p = page.start(203, "CTRL(2)", "CTRL(3)", "60");
		assertEquals("", page.finish(p));
		hear(heard("mumble", 0.5f), true);
		assertEquals("unscored", page.value(2));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(heard("loud and clear", 0.9f));
		assertEquals("loud and clear", page.value(2));
		assertEquals("90.00", page.value(3).trim());
	}
}
