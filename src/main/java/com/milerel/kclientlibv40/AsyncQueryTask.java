package com.milerel.kclientlibv40;

/**
 * Runs a query on the client and stores its result in the holder.
 */
class AsyncQueryTask implements Runnable
{
	
	final ActionRunner client;
	
	final IntHolder holder;
	
	final int mode;

	final ActionParams[] symbologies;

	final int[] values;
	
	final int offset;
	
	final int count;
	
	final int[] flagsArray;
	
	final DataRecord data;

	AsyncQueryTask(ActionRunner client, IntHolder holder, int mode, ActionParams[] symbologies, 
								int[] values, int offset, int count, int[] flagsArray, DataRecord data)
	{
		super();
		this.client = client;
		this.holder = holder;
		this.mode = mode;
		this.symbologies = symbologies;
		this.values = values;
		this.offset = offset;
		this.count = count;
		this.flagsArray = flagsArray;
		this.data = data;
	}

	@Override
	public void run()
	{
		client.setBusy(true);
		
		// The holder keeps its old value until query returns. The false and null arguments are the
		// same for every query run by this task.
		holder.value = 
				client.query(mode, symbologies, values, offset, count, flagsArray, false, data, null);
		
		client.finishBusy();
	}
	
}
