/*
 * Tells the item list adapter of the sub-page at the given index to redraw its rows.
 */
package com.milerel.kclientlibv40;

class RefreshAdapterTask2 implements Task
{
    final CMyFormDlg dlg;
    final int index;

    RefreshAdapterTask2(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        // A sub-page without a list view, or a list view without an adapter, is skipped without
        // any change.
        if (dlg.controlList.subPages [index].listView != null) {
            ItemListAdapter listAdapter = (ItemListAdapter) dlg.controlList.subPages[index].listView.getAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
