/*
 * Wraps Android TextToSpeech for the form. init builds one shared instance in
 * CDadosCarregados.textToSpeech, creates the engine on the UI thread via InitTtsTask, and blocks
 * until TtsInitListener reports. The other methods then speak, stop, and adjust rate, volume and
 * voice on that engine. Methods other than init and shutdown rely on tts being set. speak and
 * setVoiceLanguage turn exceptions into messages, while stop, setSpeechRate and setVolume return
 * "" either way.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextToSpeechHelper
	{
	/**
	 * Assigned by InitTtsTask on the UI thread and cleared by shutdown.
	 */
	TextToSpeech tts = null;
	/**
	 * Arguments of the last speak call.
	 */
	public String lastText = "";
	public boolean waitForCompletion, interruptPrevious;
	
	/**
	 * Returns "" at once if an instance already exists. Otherwise it returns the listener's
	 * message ("" on success) or an exception message. The global is set whenever no exception
	 * escapes, even if the listener reported an initialization error.
	 */
	public static String init(CMyFormDlg dlg)
	// Create a new object of type TextToSpeechHelper,
	//  and save it in the textToSpeech global variable
		{
		if ((CDadosCarregados.textToSpeech != null))
			return "";
		TextToSpeechHelper newObj = new TextToSpeechHelper();
		StringHolder result = new StringHolder("");
		try
			{ // TextToSpeech must be created on the UI thread
			Object lock = new Object();
			// Shared with TtsInitListener, which sets the flag and notifies the lock.
			AtomicBoolean initDone = new AtomicBoolean(false);
			Task runner = new InitTtsTask(newObj, dlg, result, initDone, lock);
			Utils.runOnHandler(true, dlg.uiHandler, runner);
			// Wait until the TTS initialization is finished
			while (!initDone.get())
				synchronized(lock)
					{
					// The 1-second timeout limits the cost of a notify that arrives before wait
					// begins, since initDone is checked again on each pass.
					try
						{ lock.wait(1000); }
					catch (InterruptedException ie)
						{ }
					}
			}
		catch (Exception ex)
			{ return Utils.exceptionMessage(ex); }
		CDadosCarregados.textToSpeech = newObj;
		return result.value;
		}
	/**
	 * Stops speech and releases the engine, then clears the global so init can create a new one.
	 */
	public String shutdown()
		{
		if (tts != null)
			{
			tts.stop();
			tts.shutdown();
			}
		tts = null;
		CDadosCarregados.textToSpeech = null;
		return "";
		}
	/**
	 * Polls every 100 ms while the engine reports that it is speaking.
	 */
	public void waitUntilDone()
		{
		while (this.tts.isSpeaking())
			Utils.sleep(100);
		}
	public String speak(String text, boolean waitForCompletion, boolean interruptPrevious)
		{
		this.lastText = text;
		this.waitForCompletion = waitForCompletion;
		this.interruptPrevious = interruptPrevious;
		String result;
		try
			{
			// Unless interruptPrevious is set, waits for the current utterance first, so
			// QUEUE_FLUSH does not cut off earlier speech.
			if (!interruptPrevious)
				waitUntilDone();
			// QUEUE_FLUSH replaces anything still queued with this text.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			if ((waitForCompletion))
				waitUntilDone();
			result = "";
			}
		catch (Exception ex)
			{ result = Utils.exceptionMessage(ex); }
		return result;
		}
	public String stop()
		{
		try
			{
			tts.stop();
			return "";
			}
		catch (Exception ex)
			{ return ""; }
		}
	public String setSpeechRate(double speechRate)
		{
		try
			{
			tts.setSpeechRate((float)speechRate);
			return "";
			}
		catch (Exception ex)
			{ return ""; }
		}
	/**
	 * Scales a percentage to the music stream's maximum, truncating. With a maximum of 15, a value
	 * of 60 gives 9 and a value of 50 gives 7 (7.5 cut down). Errors are ignored.
	 */
	public String setVolume(Context context, int volume)
		{
		try
			{
			AudioManager audioManager =
				(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int streamMax =
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int newVolume = (int)(((double)streamMax * (double)volume) / 100.0);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
			}
		catch (Exception ex)
			{ }
		return "";
		}
	/**
	 * Picks a voice or locale for a tag such as "en-US": first an exact language-country match,
	 * then a match on the language part alone. An empty tag selects the default. Returns "" on
	 * success or "Language not available!".
	 */
	public String setVoiceLanguage(String language, int flags)
		{
		String result;
		Locale[] allLanguages;
		// Before API 21 there is no Voice API, so matching runs over Locale.getAvailableLocales()
		// and asks the engine whether each candidate is available.
		if (Build.VERSION.SDK_INT < 21)
			{
			if ((language.equals("")))
			// Default language
				{
				try
					{
					this.tts.setLanguage(Locale.getDefault());
					result = "";
					}
				catch (Exception ex)
					{ result = Utils.exceptionMessage(ex); }
				}
			else
			// Set a specified language
				{
				try
					{
					allLanguages = Locale.getAvailableLocales();
					for (Locale locale : allLanguages)
						{
						String tag = locale.getLanguage();
						if (!(locale.getCountry().isEmpty()))
							tag += "-" + locale.getCountry();
						if ((tag.equalsIgnoreCase(language)))
						// Document's language was found
							{
							// The exact pass accepts only country-level availability, so a locale
							// without country support falls through to the language-only pass.
							if ((this.tts.isLanguageAvailable(locale) ==
								TextToSpeech.LANG_COUNTRY_AVAILABLE)
								|| (this.tts.isLanguageAvailable(locale) ==
								TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE))
								// Document's language is available
								{
								this.tts.setLanguage(locale);
								return "";
								}
							}
						}
					// Document's language was not found.  Try again, using language only.
					String tag = Utils.field(language, 0, '-');
					for (Locale locale : allLanguages)
						{
						if ((locale.getLanguage().equalsIgnoreCase(tag)))
							{
							// The language-only pass also accepts LANG_AVAILABLE, so any locale of
							// that language that the engine supports generically can be chosen.
							if ((this.tts.isLanguageAvailable(locale) ==
								TextToSpeech.LANG_AVAILABLE)
								|| (this.tts.isLanguageAvailable(locale) ==
								TextToSpeech.LANG_COUNTRY_AVAILABLE)
								|| (this.tts.isLanguageAvailable(locale) ==
								TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE))
								// Document's language is available
								{
								this.tts.setLanguage(locale);
								return "";
								}
							}
						}
					result = "Language not available!";
					}
				catch (Exception ex)
					{ result = Utils.exceptionMessage(ex); }
				}
			}
		else
			// Lollipop
			{
			if ((language.equals("")))
			// Default language
				{
				try
					{
					// Uses the engine's default voice and its locale; if that throws, the device
					// locale is tried instead.
					this.tts.setVoice(this.tts.getDefaultVoice());
					this.tts.setLanguage(this.tts.getDefaultVoice().getLocale());
					return "";
					}
				catch (Exception ex)
					{
					try
						{
						this.tts.setLanguage(Locale.getDefault());
						return "";
						}
					catch (Exception ex2)
						{ return Utils.exceptionMessage(ex2); }
					}
				}
			try
				{
				// From API 21 the engine's installed voices are searched, exact tag first and then
				// language only; the first match in the set's iteration order wins.
				Set<Voice> voices = this.tts.getVoices();
				for (Voice voice : voices)
					{
					String tag = voice.getLocale().getLanguage();
					if (!(voice.getLocale().getCountry().isEmpty()))
						tag += "-" + voice.getLocale().getCountry();
					if ((tag.equalsIgnoreCase(language)))
						{
						this.tts.setVoice(voice);
						this.tts.setLanguage(voice.getLocale());
						return "";
						}
					}
				// Document's language was not found.  Try again, using language only.
				String tag = Utils.field(language, 0, '-');
				for (Voice voice : voices)
					{
					if ((voice.getLocale().getLanguage().equalsIgnoreCase(tag)))
						{
						this.tts.setVoice(voice);
						this.tts.setLanguage(voice.getLocale());
						return "";
						}
					}
				return "Language not available!";
				}
			catch (Exception ex)
				{ result = Utils.exceptionMessage(ex); }
			}
		return result;
		}

	}
