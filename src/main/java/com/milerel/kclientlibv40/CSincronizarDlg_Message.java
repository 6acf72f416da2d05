package com.milerel.kclientlibv40;

/**
 * Posted by CSincronizarDlg.logMessage: adds one line to the log list on the UI thread.
 */
class CSincronizarDlg_Message implements Runnable {

    final CSincronizarDlg dlg;
    final String message;

    CSincronizarDlg_Message(CSincronizarDlg dlg, String message) {
        this.dlg = dlg;
        this.message = message;
    }

    public void run() {
        dlg.logLines.add(message);
        dlg.adapter.notifyDataSetChanged();
        dlg.listView.setSelection(dlg.logLines.size() - 1);
    }
}
