/*
 * Task that calls the dialog's applyBackground when executed, the same as RefreshTask.
 */
package com.milerel.kclientlibv40;

class UpdateTask implements Task {
    final CMyFormDlg dialog;

    UpdateTask(CMyFormDlg dlg) {
        this.dialog = dlg;
    }

    @Override
    public void execute() {
        this.dialog.applyBackground();
    }
}
