/*
 * OK button of the server settings activity: it closes with result code 1 only when
 * validateAndSave(1) returns true, and otherwise stays open.
 */
package com.milerel.kclientlibv40;

import android.view.View;

class ServerOkListener implements View.OnClickListener {

    final CSincronizarServerDlg dlg;

    ServerOkListener(CSincronizarServerDlg dlg) {
        this.dlg = dlg;
    }

    public void onClick(View arg0) {
        if (dlg.validateAndSave(1)) {
            dlg.setResult(1);
            dlg.finish();
        }
    }
}
