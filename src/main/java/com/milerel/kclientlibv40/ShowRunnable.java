/*
 * Runnable that calls the dialog's applyLayout when it runs, for posting to a handler.
 */
package com.milerel.kclientlibv40;

class ShowRunnable implements Runnable {
    final CMyFormDlg dialog;

    ShowRunnable(CMyFormDlg dlg) {
        this.dialog = dlg;
    }

    @Override
    public void run() {
        this.dialog.applyLayout();
    }
}
