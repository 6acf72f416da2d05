/*
 * Refreshes a list control: it tells the list's GridAdapter, when one is set, that its data
 * changed, then moves the list to the row held in selection.
 */
package com.milerel.kclientlibv40;

class ListRefresher implements Task
{
final ActionRunner owner;
final ListTableControl host;
final IntHolder selection;

ListRefresher(ActionRunner owner,ListTableControl host,IntHolder selection) 
{
this.owner = owner;
this.host = host;
this.selection = selection;
}

@Override
public void execute() 
{
GridAdapter adapter = (GridAdapter)host.listView.getAdapter();
if (adapter != null) 
  {
  adapter.notifyDataSetChanged();
  }
host.listView.setSelection(selection.value);
}
}
