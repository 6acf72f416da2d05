/*
 * Opens the server settings activity from the synchronization dialog, with request code 4 so that
 * activity's result can be told apart.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;
import android.view.View;

class ServerLaunchListener implements View.OnClickListener {

    final CSincronizarDlg dlg;

    ServerLaunchListener(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        Intent i = new Intent(dlg, CSincronizarServerDlg.class);
        dlg.startActivityForResult(i, 4);
    }
}
