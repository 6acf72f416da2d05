/*
 * Dismisses any current progress dialog first, then, when showFlag is 1, shows a new
 * indeterminate, non-cancelable one with empty title and message. Any other flag leaves no dialog
 * showing.
 */
package com.milerel.kclientlibv40;

import android.app.ProgressDialog;

class ToggleProgressAction implements Task {
    final ActionRunner host;
    final int showFlag;

    ToggleProgressAction(ActionRunner host, int showFlag) {
        this.host = host;
        this.showFlag = showFlag;
    }

    @Override
    public void execute() {
        if (host.progressDialog != null) {
            host.progressDialog.dismiss();
            host.progressDialog = null;
        }

        if (showFlag == 1) {
            host.progressDialog = ProgressDialog.show(host.activity, "", "", true, false);
        } else if (host.progressDialog != null) {
            host.progressDialog.dismiss();
            host.progressDialog = null;
        }
    }
}
