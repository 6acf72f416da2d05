package com.milerel.kclientlibv40;

/**
 * The state of one run of a project's forms. KClientDlg starts a session when the program starts
 * and resets it each time the project's first form returns, so the next run (the project opened
 * again, or another one) starts with empty variables and no pending results from the last run.
 */
public class SessionData
	{
	/** Clears what the forms of the finished run left in the global state. */
	public void reset()
		{
		for (int i = 0; i < CDadosCarregados.varValues.length; i++)
			{
			CDadosCarregados.varValues[i] = "";
			CDadosCarregados.varQuoted[i] = true;
			}
		CDadosCarregados.currentForm = null;
		CDadosCarregados.firstForm = null;
		CDadosCarregados.demoStartTime = 0L;
		CDadosCarregados.errorRaised = false;
		CDadosCarregados.activityDone = false;
		CDadosCarregados.externalResultReady = false;
		CDadosCarregados.externalResultData = null;
		CDadosCarregados.mediaCaptureState.set(0);
		CDadosCarregados.scanStatus = 0;
		CDadosCarregados.pushMessagePending = false;
		CDadosCarregados.pendingPushFrom = null;
		CDadosCarregados.pendingPushData = null;
		CDadosCarregados.notificationMessage = null;
		CDadosCarregados.notificationExtras = null;
		}
	}
