/*
 * Reverses CancelFieldsTask by showing each control whose mode equals the given mode, then
 * refreshing the control list once.
 */
package com.milerel.kclientlibv40;

class RestoreFieldsTask implements Task
{
    final CMyFormDlg dlg;
    final int mode;

    RestoreFieldsTask(CMyFormDlg dlg, int mode)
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
                    // Controls whose enabled flag is false stay hidden. Mode-0 controls are never
                    // touched, even when mode is 0.
                    if (controls [index].enabled) {
                        controls [index].setVisible(true);
                    }
                }
            }
        }
        dlg.controlList.refreshControls();
    }
}
