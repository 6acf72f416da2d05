/*
 * Receives a script's string value for EvaluateScriptTask, stores it in the task's result, and
 * signals completion through the task's done flag and lock.
 */
package com.milerel.kclientlibv40;

import android.webkit.ValueCallback;

class StringResultCallback implements ValueCallback
	{
	final EvaluateScriptTask owner;
	
	StringResultCallback(EvaluateScriptTask task) { owner = task; }
	@Override
	public void onReceiveValue(Object value) { setResult((String) value); }
	public void setResult(String value)
	// Store the received value (without surrounding quotes) and wake the waiting thread
		{
		// A null value leaves the previous result in place but still wakes the waiter.
		if (value != null)
			{
			if (value.startsWith("\"") && value.endsWith("\""))
				owner.result.value = Utils.mid(value, 1, value.length() - 2);
			else
				owner.result.value = value;
			}
		owner.done.set(true); 
		synchronized(owner.lock)
			{ owner.lock.notify(); }
		}
	}
