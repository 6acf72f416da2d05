/*
 * Creates the TextToSpeech engine on the UI thread for TextToSpeechHelper.init and carries the
 * result holder, done flag and lock that TtsInitListener reports into.
 */
package com.milerel.kclientlibv40;

import android.speech.tts.TextToSpeech;

import java.util.concurrent.atomic.AtomicBoolean;

final class InitTtsTask
	implements Task
	{
	final  TextToSpeechHelper owner;
	final CMyFormDlg dialog;
	final StringHolder result;
	final AtomicBoolean initDone;
	final Object lock;
	
	InitTtsTask(TextToSpeechHelper helper, CMyFormDlg dlg, StringHolder result, AtomicBoolean initDone, Object lock)
		{ owner = helper; this.dialog = dlg; this.result = result; this.initDone = initDone; this.lock = lock; }
	@Override
	public void execute()
		{
		// The engine finishes initializing later, and onInit completes the setup.
		owner.tts = new TextToSpeech(dialog, new TtsInitListener(this));
		}
	}
