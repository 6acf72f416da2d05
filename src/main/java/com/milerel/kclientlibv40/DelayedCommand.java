package com.milerel.kclientlibv40;

/**
 * Runs a command and, if the pending slot at its index still holds the
 * expected runnable, executes the command for that slot again.
 */
class DelayedCommand implements Runnable
{

	final ActionRunner client;
	final int page;
	final int object;
	final String name;
	final boolean silent;
	final DataRecord data;
	final int index;
	final Runnable expected;
	final long interval;
	final String tag;
	
	DelayedCommand(ActionRunner client, int page, int object, String name, boolean silent, 
			DataRecord data, int index, Runnable expected, long interval, String tag)
	{
		super();
		this.client = client;
		this.page = page;
		this.object = object;
		this.name = name;
		this.silent = silent;
		this.data = data;
		this.index = index;
		this.expected = expected;
		this.interval = interval;
		this.tag = tag;
	}

	@Override
	public void run()
	{
		client.setBusy(true);
		
		client.runCommand(page, object, name, silent, data);
		
		client.setBusy(false);
		
		// Reference comparison: the follow-up runs only if nothing replaced this slot's runnable
		// while the command ran. It runs after setBusy(false), outside the busy span. Here data must
		// not be null, because its text is read.
		if(client.activity.pendingRunnables[index] == expected)
		{
			client.startTimer(index, interval, tag, silent, data.text);
		}
	}
	
}
