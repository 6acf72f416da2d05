/*
 * Runnable that closes the splash activity when it runs.
 */
package com.milerel.kclientlibv40;

class SplashFinishRunnable implements Runnable {

    final CSplashInicioDlg dlg;

    SplashFinishRunnable(CSplashInicioDlg dlg) {
        this.dlg = dlg;
    }

    public void run() {
        dlg.finish();
    }
}
