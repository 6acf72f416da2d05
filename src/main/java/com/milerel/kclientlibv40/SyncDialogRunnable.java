package com.milerel.kclientlibv40;

/**
 * Wraps the log list refresh in a Runnable so it can be posted to the UI thread.
 */
class SyncDialogRunnable implements Runnable {

    final CSincronizarDlg dlg;

    SyncDialogRunnable(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void run() {
        dlg.adapter.notifyDataSetChanged();
    }
}
