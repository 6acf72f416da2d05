/*
 * Redraws the table control at the given index, then reselects a row in it.
 */
package com.milerel.kclientlibv40;

class RefreshTableTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    RefreshTableTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        // Adapter notification is skipped when the table has no list view or no adapter, but the
        // row selection below still runs.
        if (dlg.controlList.typeNineControls [index].listView != null) {
            GridAdapter tableAdapter = (GridAdapter) dlg.controlList.typeNineControls[index].listView.getAdapter();
            if (tableAdapter != null) {
                tableAdapter.notifyDataSetChanged();
            }
        }
        // selectRow receives whatever row refreshLoop returns, so the final selection follows that
        // method's result.
        dlg.controlList.typeNineControls[index].selectRow(dlg.controlList.typeNineControls[index].refreshLoop(), true, false);
    }
}
