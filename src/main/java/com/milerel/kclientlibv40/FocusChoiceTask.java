/*
 * Moves input focus to the list view of the type-eight control at the given index, which must lie
 * within typeEightControls.
 */
package com.milerel.kclientlibv40;

class FocusChoiceTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusChoiceTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeEightControls[ index ].listView.requestFocus();
    }
}
