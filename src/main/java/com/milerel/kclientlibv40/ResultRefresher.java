package com.milerel.kclientlibv40;

/**
 * Runs the start events of the page (ActionRunner.start): "X4" when the page has it, then the
 * automatic "S_(14)" and then "X13", all in one busy span.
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
		int currentPlane;
		CMyFormDlg page = client.activity;
		
		client.setBusy(true);
		
		// The plane is captured before X4 runs, so the refresh below can tell whether X4
		// changed it.
		currentPlane = page.startPlane;
		
		if(page.hasLoadEvent)
			client.runCommand(page.pageId, -2, "X4", false, null);
		
		//Only refresh if the command above did not change the plane
		if(page.hasTimedLayout && currentPlane == page.startPlane && !page.destroyed)
			client.runCommand(page.pageId, -2, "S_(14)", false, null);
		
		// X13 is skipped once the page is closed by an earlier step.
		if(!page.destroyed && page.hasEventX13)
			client.runCommand(page.pageId, -2, "X13", false, null);
		
		client.setBusy(false);
	}

}
