package com.milerel.kclientlibv40;

/**
 * Runs the follow-up commands ("X4", the automatic refresh and "X13") that the
 * client's context asks for.
 */
class ResultRefresher implements Runnable
{
	
	final ActionRunner client;

	ResultRefresher(ActionRunner client)
	{
		super();
		this.client = client;
	}

	@Override
	public void run()
	{
		int currentMode;
		
		client.setBusy(true);
		
		// The revision is captured before X4 runs, so the refresh below can tell whether X4
		// changed it.
		currentMode = client.context.revision;
		
		if(client.context.refreshOnError)
			client.execute(client.context.mode, -2, "X4", false, (DataRecord) null);
		
		//Only refresh if the command above did not change the revision
		if(client.context.autoRefresh && currentMode == client.context.revision && !client.context.failed)
			client.execute((currentMode != 0));
		
		// X13 is skipped once any earlier step has set failed, even if a refresh is pending.
		if(!client.context.failed && client.context.refreshPending)
			client.execute(client.context.mode, -2, "X13", false, (DataRecord) null);
		
		client.finishBusy();
	}

}
