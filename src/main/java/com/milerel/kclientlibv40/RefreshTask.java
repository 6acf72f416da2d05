/*
 * Task that reapplies the dialog's background by calling applyBackground when executed.
 */
package com.milerel.kclientlibv40;

class RefreshTask implements Task {
    final CMyFormDlg dialog;

    RefreshTask(CMyFormDlg dlg) {
        this.dialog = dlg;
    }

    @Override
    public void execute() {
        this.dialog.applyBackground();
    }
}
