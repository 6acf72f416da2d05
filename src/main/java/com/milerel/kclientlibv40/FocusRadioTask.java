/*
 * Moves input focus to the group view of the type-four control at the given index, which must lie
 * within typeFourControls.
 */
package com.milerel.kclientlibv40;

class FocusRadioTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusRadioTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeFourControls[ index ].groupView.requestFocus();
    }
}
