/*
 * Begins a single recognition on the UI thread with the intent prepared by recognizeOnce, first
 * creating and registering a recognizer when none exists, for example after DestroyRecognizerTask.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;
import android.speech.SpeechRecognizer;

class StartListeningTask
	implements Task
	{
	final SpeechRecognition owner;
	final CMyFormDlg dialog;
	final Intent intent;
	
	StartListeningTask(SpeechRecognition recognition, CMyFormDlg dlg, Intent it)
		{ owner = recognition; dialog = dlg; intent = it; }
	@Override
	public void execute()
		{
		if ((owner.recognizer == null))
			{
			owner.recognizer = SpeechRecognizer.createSpeechRecognizer(dialog);
			owner.recognizer.setRecognitionListener(owner);
			}
		owner.recognizer.startListening(intent);
		}
	}
