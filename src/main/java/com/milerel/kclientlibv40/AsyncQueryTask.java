package com.milerel.kclientlibv40;

/**
 * Runs the key actions of ActionRunner.runActions on its thread and stores in the holder how
 * many ran.
 */
class AsyncQueryTask implements Runnable
{
	
	final ActionRunner client;
	
	final IntHolder holder;
	
	final int count;

	final ActionParams[] actions;

	final int[] types;
	
	final int object;
	
	final int keyCode;
	
	final int[] keys;
	
	final DataRecord data;

	AsyncQueryTask(ActionRunner client, IntHolder holder, int count, ActionParams[] actions, 
								int[] types, int object, int keyCode, int[] keys, DataRecord data)
	{
		super();
		this.client = client;
		this.holder = holder;
		this.count = count;
		this.actions = actions;
		this.types = types;
		this.object = object;
		this.keyCode = keyCode;
		this.keys = keys;
		this.data = data;
	}

	@Override
	public void run()
	{
		client.setBusy(true);
		
		// The holder keeps its old value until the actions have run.
		holder.value = 
				client.runActionList(count, actions, types, object, keyCode, keys, false, data);
		
		client.setBusy(false);
	}
	
}
