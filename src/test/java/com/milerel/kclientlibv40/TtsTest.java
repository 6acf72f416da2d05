package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** The text to speech actions (210..216) speak through the device's engine. */
@RunWith(RobolectricTestRunner.class)
public class TtsTest
{
	DevicePage page;

	@After
	public void close()
	{
		page.close();
		CDadosCarregados.textToSpeech = null;
	}

	/** The engine the init action created reports itself ready, as the device's engine does. */
	TextToSpeech ready() throws Exception
	{
		page.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return engine;
	}

	@Test
	public void aClickSpeaksTheTextOfTheSpeakAction() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, DevicePage.control(7, 7, "Draw", 300, 300, 200, "X1"),
				DevicePage.act(7, "X1", 210), DevicePage.act(7, "X1", 212, "'Hello, ' + CTRL(2)", "1", "1"));
		page.form.setFieldValue("CTRL(2)", "Ana", true, true, null);
		page.form.controlList.findItemById(7).view.performClick();
		TextToSpeech engine = ready();
		page.await(() -> "Hello, Ana".equals(shadowOf(engine).getLastSpokenText()));
	}

	@Test
	public void theVoiceIsChosenByLanguageAndCountryThenByLanguage() throws Exception
	{
		Voice portugal = new Voice("pt-PT", new Locale("pt", "PT"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
		Voice brazil = new Voice("pt-BR", new Locale("pt", "BR"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
		ShadowTextToSpeech.addVoice(portugal);
		ShadowTextToSpeech.addVoice(brazil);
		page = DevicePage.open(DevicePage.FIELD);
		ActionParams p = page.start(210);
		TextToSpeech engine = ready();
		assertEquals("", page.finish(p));

		p = page.start(216, "'pt-BR'", "0");
		assertEquals("", page.finish(p));
		assertEquals(brazil, shadowOf(engine).getCurrentVoice());

		// no Angolan voice: the first Portuguese one
		p = page.start(216, "'pt-AO'", "0");
		assertEquals("", page.finish(p));
		assertEquals("pt", shadowOf(engine).getCurrentVoice().getLocale().getLanguage());

		p = page.start(216, "'de-DE'", "0");
		assertEquals("Language not available!", page.finish(p));
	}
}
