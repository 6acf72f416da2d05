/*
 * Yes-button listener that sets the owning confirmation task's result holder to 1.
 */
package com.milerel.kclientlibv40;

import android.content.DialogInterface;

class ConfirmYesListener implements DialogInterface.OnClickListener {

    final ConfirmDialogRunnable task;

    ConfirmYesListener(ConfirmDialogRunnable task) {
        this.task = task;
    }

    public void onClick(DialogInterface i, int which) {
        task.result.value = 1;
    }
}
