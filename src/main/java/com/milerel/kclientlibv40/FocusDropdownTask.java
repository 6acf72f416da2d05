/*
 * Moves input focus to the spinner of the type-six control at the given index, which must lie
 * within typeSixControls.
 */
package com.milerel.kclientlibv40;

class FocusDropdownTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusDropdownTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeSixControls[ index ].spinner.requestFocus();
    }
}
