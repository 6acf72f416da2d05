package com.milerel.kclientlibv40;

class LoadTask2 implements Runnable
{
final ActionRunner owner;
final String[] names;
final String[] values;
final boolean[] flags;
final DataRecord data;
final IntHolder result;
final int page;
final int object;
final String event;

LoadTask2(ActionRunner owner,String[] names,String[] values,
		boolean[] flags,DataRecord data,
		IntHolder result,int page,int object,String event) 
{
this.owner = owner;
this.names = names;
this.values = values;
this.flags = flags;
this.data = data;
this.result = result;
this.page = page;
this.object = object;
this.event = event;
}

/**
 * values and flags are indexed by position in names, so they must be at least as long. With names
 * null no parameters are added, but the actions of event still run.
 */
@Override
public void run() 
{
owner.setBusy(true);
if (names != null) 
    {
    for (int i = 0;i < names.length;i++) 
      {
      owner.activity.setFieldValue(names[i],values[i],true,flags[i],data);
      }
    }
result.value = owner.runCommand(page,object,event,false,null);
owner.setBusy(false);
}

}
