package com.milerel.kclientlibv40;

/**
 * Wraps the log list refresh in a Runnable so it can be posted to the UI thread. A new run starts
 * with it: the adapter's list is emptied there, where the list view reads it.
 */
class SyncDialogRunnable implements Runnable {

    final CSincronizarDlg dlg;

    SyncDialogRunnable(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void run() {
        dlg.logLines.clear();
        dlg.adapter.notifyDataSetChanged();
    }
}
