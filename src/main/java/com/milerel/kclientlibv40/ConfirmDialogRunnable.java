/*
 * Builds and shows a two-button confirmation dialog from the given title and message whenever it
 * is run, with both listeners holding this runnable to reach the shared IntHolder. The Yes
 * listener writes its answer into that holder, so the caller reads it after the dialog is
 * answered.
 */
package com.milerel.kclientlibv40;

import android.app.AlertDialog;
import android.content.Context;

final class ConfirmDialogRunnable implements Runnable {

    final Context context;
    final String message;
    final String title;
    final IntHolder result;

    ConfirmDialogRunnable(Context context, String message,
      String title, IntHolder result) {
        this.context = context;
        this.message = message;
        this.title = title;
        this.result = result;
    }

    public void run() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        b.setMessage(message);
        b.setTitle(title);
        b.setPositiveButton("Yes", new ConfirmYesListener(this));
        b.setNegativeButton("No", new ConfirmNoListener(this));
        // Back presses and outside touches cannot close the dialog, so it closes only through one
        // of its two buttons.
        b.setCancelable(false);
        b.show();
    }
}
