/*
 * Reads the selected index of the type-eight control at the given position into the caller's
 * IntHolder, where the caller finds it after the task runs.
 */
package com.milerel.kclientlibv40;

class ReadFieldValueTask implements Task
{
    final CMyFormDlg dlg;
    final IntHolder result;
    final int index;

    ReadFieldValueTask(CMyFormDlg dlg, IntHolder result, int index)
    {
        this.dlg = dlg;
        this.result = result;
        this.index = index;
    }

    @Override
    public void execute()
    {
        result.value = dlg.controlList.typeEightControls[ index ].getSelectedIndex();
    }
}
