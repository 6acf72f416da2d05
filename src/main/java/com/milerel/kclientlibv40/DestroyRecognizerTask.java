/*
 * Destroys the owner's recognizer if one exists and clears the field, so a later start task builds
 * a fresh one.
 */
package com.milerel.kclientlibv40;

class DestroyRecognizerTask
	implements Task
	{
	final SpeechRecognition owner;
	
	DestroyRecognizerTask(SpeechRecognition recognition)
		{ owner = recognition; }
	@Override
	public void execute()
		{
		if ((owner.recognizer != null))
			{
			owner.recognizer.destroy();
			owner.recognizer = null;
			}
		}
	}
