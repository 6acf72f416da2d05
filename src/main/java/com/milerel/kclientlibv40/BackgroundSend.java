package com.milerel.kclientlibv40;

/**
 * Runs a command on a new silent ActionRunner that shares the owner's
 * handler and page.
 */
class BackgroundSend implements Runnable
{
	
	final ActionRunner owner;
	
	final String command;
	
	final String text;
	
	final int flags;
	
	final boolean silent;
	
	final DataRecord data;
	
	BackgroundSend(ActionRunner owner, String command, String text, int flags, boolean silent, DataRecord data)
	{
		super();
		this.owner = owner;
		this.command = command;
		this.text = text;
		this.flags = flags;
		this.silent = silent;
		this.data = data;
	}

	@Override
	public void run()
	{
		// A new request is made on each run and shares the owner's context, so context changes are
		// visible to the owner. The new request is always silent; the silent field only goes to
		// execute.
		ActionRunner client = new ActionRunner(owner.handler, owner.activity);
		client.showProgress = false;
		client.execute(command, text, flags, silent, data, null);
	}
	
}
