package com.milerel.kclientlibv40;

/**
 * Builds the data record for an ASET or GASET command and runs it on a new
 * ActionRunner that shares the owner's handler and page.
 */
class CommandSender implements Runnable
{
	
	final ActionRunner owner;
	
	final String command;
	
	final String text;
	
	final boolean silent;
	
	final int flags;
	
	final long timeout;
	
	CommandSender(ActionRunner owner, String command, String text, boolean silent, int flags, long timeout)
	{
		super();
		this.owner = owner;
		this.command = command;
		this.text = text;
		this.silent = silent;
		this.flags = flags;
		this.timeout = timeout;
	}

	@Override
	public void run()
	{
		int mode;
		String name;
		
		//GASET commands run with mode -1, the others with the context's mode
		if(Utils.left(command, 5).equalsIgnoreCase("GASET"))
		{
			// The prefix test ignores case, so "gaset" also takes mode -1.
			mode = -1;
			name = "P_" + Utils.extractBetween("GASET(", command, ")");
		}
		else
		{
			mode = owner.activity.pageId;
			name = "P_" + Utils.extractBetween("ASET(", command, ")");
		}
		
		DataRecord data = new DataRecord();
		data.key = null;
		data.detail = null;
		data.extra = null;
		data.text = text;
		
		// parseColumns fills both holders from the text, and their arrays become the record's
		// column names and types.
		ColumnNames cns = new ColumnNames(null);
		ColumnTypes cts = new ColumnTypes(null);
		CDadosCarregados.parseColumns(text, cns, cts);
				
		data.columnNames = cns.values;
		data.columnTypes = cts.values;

		// Resets all 100 value slots to empty and valid. This requires the record's arrays to hold
		// at least 100 entries.
		for(int j = 0; j < 100; j++)
		{
			data.taskValues[j] = "";
			data.taskQuoted[j] = true;
		}

		ActionRunner client = new ActionRunner(owner.handler, owner.activity);
		client.showProgress = !silent;
		client.execute(mode, 0, name, flags, timeout, command, silent, data);
	}
	
}
