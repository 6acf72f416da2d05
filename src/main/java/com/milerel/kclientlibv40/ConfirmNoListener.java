package com.milerel.kclientlibv40;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener {

    final ConfirmDialogRunnable task;

    ConfirmNoListener(ConfirmDialogRunnable task) {
        this.task = task;
    }

    public void onClick(DialogInterface i, int which) {
        // No stores 0 in the holder shared with whoever created the dialog task.
        task.result.value = 0;
    }
}
