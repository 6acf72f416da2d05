/*
 * Hides each control in the dialog's control list whose mode equals the given mode, then refreshes
 * the list once after all visibility changes. Controls with mode 0 are never hidden, even when the
 * task is built with mode 0.
 */
package com.milerel.kclientlibv40;

class CancelFieldsTask implements Task
{
    final CMyFormDlg dlg;
    final int mode;

    CancelFieldsTask(CMyFormDlg dlg, int mode)
    {
        this.dlg = dlg;
        this.mode = mode;
    }

    @Override
    public void execute()
    {
        int count = dlg.controlList.controlCount;
        ControlBase [] controls = dlg.controlList.controls;
        int index;
        for (index = 0; index < count; index++){
            if (controls [index].mode != 0) {
                if (controls [index].mode == mode) {
                    controls [index].setVisible(false);
                }
            }
        }
        dlg.controlList.refreshControls();
    }
}
