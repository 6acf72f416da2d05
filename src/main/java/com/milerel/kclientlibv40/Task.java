package com.milerel.kclientlibv40;

/**
 * One piece of work handed to a handler or run in place (Utils.runOnUi and its aliases,
 * RunWithCallbackTask, the progress tasks of ActionRunner).
 */
public interface Task
	{
	void execute();
	}
