/*
 * Runnable that builds and displays a prepared AlertDialog.Builder's dialog by calling show, so
 * that step can be handed to anything that runs Runnables.
 */
package com.milerel.kclientlibv40;

import android.app.AlertDialog;

class DialogShowRunnable implements Runnable {
    final ActionRunner host;
    final AlertDialog.Builder builder;

    DialogShowRunnable(ActionRunner host, AlertDialog.Builder builder) {
        this.host = host;
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.show();
    }
}
