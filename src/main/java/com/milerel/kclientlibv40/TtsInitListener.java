/*
 * Completes TTS setup for init. On success it sets the engine language to the default voice's
 * locale (API 21+) or to the device locale. If that throws, it falls back to the device locale and
 * records any further error in the shared result. It then sets initDone and notifies the lock
 * after both success and failure, so init stops waiting.
 */
package com.milerel.kclientlibv40;

import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

class TtsInitListener
	implements TextToSpeech.OnInitListener
	{
	final InitTtsTask owner;
	
	TtsInitListener(InitTtsTask task)
		{ owner = task; }
	@Override
	public void onInit(int status)
		{
		try
			{
			if (status == TextToSpeech.ERROR)
				owner.result.value = "TTS initialization error!";
			else
				{
				if (Build.VERSION.SDK_INT >= 21)  // For Lollipop
					owner.owner.tts.setLanguage(owner.owner.tts.getDefaultVoice().getLocale());
				else
					owner.owner.tts.setLanguage(Locale.getDefault());
				}
			}
			catch (Exception ex)
			{ // Fall back to the device's default locale
				try
					{ owner.owner.tts.setLanguage(Locale.getDefault()); }
				catch (Exception ex2)
					{ owner.result.value = Utils.exceptionMessage(ex2); }
			}
		owner.initDone.set(true);
		synchronized(owner.lock)
			{ owner.lock.notify(); }  // Wake the thread waiting for initialization to finish
		}
	}
