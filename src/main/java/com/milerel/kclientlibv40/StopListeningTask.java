/*
 * Asks the owner's recognizer to stop listening; stopContinuous schedules it only when a
 * recognizer exists.
 */
package com.milerel.kclientlibv40;

class StopListeningTask
	implements Task
	{
	final SpeechRecognition owner;
	
	StopListeningTask(SpeechRecognition recognition)
		{ owner = recognition; }
	@Override
	public void execute()
		{
		owner.recognizer.stopListening();
		}
	}
