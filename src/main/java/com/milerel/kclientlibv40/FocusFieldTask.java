/*
 * Moves input focus to the edit view of the type-two control at the given index, which must lie
 * within typeTwoControls.
 */
package com.milerel.kclientlibv40;

class FocusFieldTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusFieldTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeTwoControls[ index ].editView.requestFocus();
    }
}
