/*
 * Replaces any showing progress dialog with a new indeterminate, non-cancelable one carrying title
 * and message, and stores it in the host so other actions can dismiss it.
 */
package com.milerel.kclientlibv40;

import android.app.ProgressDialog;

class ShowProgressAction implements Task {
    final ActionRunner host;
    final String title;
    final String message;

    ShowProgressAction(ActionRunner host, String title, String message) {
        this.host = host;
        this.title = title;
        this.message = message;
    }

    @Override
    public void execute() {
        // Dismissing first leaves only one dialog referenced by the host.
        if (host.progressDialog != null) {
            host.progressDialog.dismiss();
            host.progressDialog = null;
        }
        host.progressDialog = ProgressDialog.show(host.activity, title, message, true, false);
    }
}
