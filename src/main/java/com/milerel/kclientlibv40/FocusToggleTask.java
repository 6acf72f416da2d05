/*
 * Moves input focus to the button of the type-three control at the given index, which must lie
 * within typeThreeControls.
 */
package com.milerel.kclientlibv40;

class FocusToggleTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusToggleTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeThreeControls[ index ].button.requestFocus();
    }
}
