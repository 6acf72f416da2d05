/*
 * Moves input focus to the button of the type-five control at the given index, which must lie
 * within typeFiveControls.
 */
package com.milerel.kclientlibv40;

class FocusStepperTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusStepperTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeFiveControls[ index ].button.requestFocus();
    }
}
