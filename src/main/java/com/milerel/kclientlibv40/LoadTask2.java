package com.milerel.kclientlibv40;

class LoadTask2 implements Runnable
{
final ActionRunner owner;
final String[] names;
final String[] values;
final boolean[] flags;
final DataRecord listener;
final IntHolder result;
final int first;
final int last;
final String query;

LoadTask2(ActionRunner owner,String[] names,String[] values,
		boolean[] flags,DataRecord listener,
		IntHolder result,int first,int last,String query) 
{
this.owner = owner;
this.names = names;
this.values = values;
this.flags = flags;
this.listener = listener;
this.result = result;
this.first = first;
this.last = last;
this.query = query;
}

/**
 * values and flags are indexed by position in names, so they must be at least as long. With names
 * null no parameters are added, but the query still runs.
 */
@Override
public void run() 
{
owner.setBusy(true);
if (names != null) 
    {
    for (int i = 0;i < names.length;i++) 
      {
      owner.activity.setFieldValue(names[i],values[i],true,flags[i],listener);
      }
    }
result.value = owner.runCommand(first,last,query,false,null);
owner.setBusy(false);
}

}
