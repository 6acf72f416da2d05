/*
 * Starts continuous dictation on the UI thread for a SpeechRecognition. It creates and registers
 * the recognizer when none exists, then builds a free-form intent asking for one result. The
 * intent carries the owner's locale and preference (or the device default), plus dictation and
 * partial-result extras, and listening begins with it.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.Locale;

class StartDictationTask
	implements Task
	{
	final SpeechRecognition owner;
	final CMyFormDlg dialog;
	
	StartDictationTask(SpeechRecognition recognition, CMyFormDlg dlg)
		{ owner = recognition; dialog = dlg; }
	@Override
	public void execute()
		{
		if ((owner.recognizer == null))
			{
			owner.recognizer = SpeechRecognizer.createSpeechRecognizer(dialog);
			owner.recognizer.setRecognitionListener(owner);
			}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
			RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		if ((owner.locale == null))
		// Default language
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
				Locale.getDefault());
		else
		// Selected language
			{
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, owner.locale);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				owner.languagePreference);
			}
		intent.putExtra("android.speech.extra.DICTATION_MODE", true);
		intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
		// Set before startListening, so the first onResults or onError callback already follows
		// the continuous path and restarts listening.
		owner.continuousMode = true;
		owner.speechEnded = false;
		owner.recognizer.startListening(intent);
		}
	}
