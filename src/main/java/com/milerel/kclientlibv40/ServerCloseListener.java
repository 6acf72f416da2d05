/*
 * Close button of the server settings activity: sets RESULT_CANCELED and closes without saving
 * anything.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.view.View;

class ServerCloseListener implements View.OnClickListener {

    final CSincronizarServerDlg dlg;

    ServerCloseListener(CSincronizarServerDlg dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.setResult(Activity.RESULT_CANCELED);
        dlg.finish();
    }
}
