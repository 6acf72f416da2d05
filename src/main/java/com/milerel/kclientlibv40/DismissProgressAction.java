/*
 * Dismisses the host's progress dialog if one is showing and clears the field, so a repeat call
 * does nothing.
 */
package com.milerel.kclientlibv40;

class DismissProgressAction implements Task {
    final ActionRunner host;

    DismissProgressAction(ActionRunner host) {
        this.host = host;
    }

    @Override
    public void execute() {
        if (host.progressDialog != null) {
            host.progressDialog.dismiss();
            host.progressDialog = null;
        }
    }
}
