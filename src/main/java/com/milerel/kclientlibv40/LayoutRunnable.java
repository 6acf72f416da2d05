/*
 * Runnable that calls the dialog's runBarcodeLoop when it runs, for posting to a thread or
 * handler.
 */
package com.milerel.kclientlibv40;

class LayoutRunnable implements Runnable {
    final CMyFormDlg dialog;

    LayoutRunnable(CMyFormDlg dlg) {
        this.dialog = dlg;
    }

    @Override
    public void run() {
        this.dialog.runBarcodeLoop();
    }
}
