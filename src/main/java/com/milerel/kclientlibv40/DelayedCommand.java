package com.milerel.kclientlibv40;

/**
 * Runs a command and, if the pending slot at its index still holds the
 * expected runnable, executes the command for that slot again.
 */
class DelayedCommand implements Runnable
{

	final ActionRunner client;
	final int commandId;
	final int flags;
	final String name;
	final boolean silent;
	final DataRecord data;
	final int index;
	final Runnable expected;
	final long timeout;
	final String tag;
	
	DelayedCommand(ActionRunner client, int commandId, int flags, String name, boolean silent, 
			DataRecord data, int index, Runnable expected, long timeout, String tag)
	{
		super();
		this.client = client;
		this.commandId = commandId;
		this.flags = flags;
		this.name = name;
		this.silent = silent;
		this.data = data;
		this.index = index;
		this.expected = expected;
		this.timeout = timeout;
		this.tag = tag;
	}

	@Override
	public void run()
	{
		client.setBusy(true);
		
		client.runCommand(commandId, flags, name, silent, data);
		
		client.setBusy(false);
		
		// Reference comparison: the follow-up runs only if nothing replaced this slot's runnable
		// while the command ran. It runs after setBusy(false), outside the busy span. Here data must
		// not be null, because its text is read.
		if(client.activity.pendingRunnables[index] == expected)
		{
			client.startTimer(index, timeout, tag, silent, data.text);
		}
	}
	
}
