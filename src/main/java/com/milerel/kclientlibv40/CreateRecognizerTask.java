/*
 * Runs on the dialog's UI handler to create a SpeechRecognizer for the dialog and register the
 * owning SpeechRecognition as its listener.
 */
package com.milerel.kclientlibv40;

import android.speech.SpeechRecognizer;

final class CreateRecognizerTask
	implements Task
	{
	final SpeechRecognition owner;
	final CMyFormDlg dialog;
	
	CreateRecognizerTask(SpeechRecognition recognition, CMyFormDlg dlg)
		{ owner = recognition; dialog = dlg; }
	@Override
	public void execute()
		{
		owner.recognizer = SpeechRecognizer.createSpeechRecognizer(dialog);
		owner.recognizer.setRecognitionListener(owner);
		}
	}
