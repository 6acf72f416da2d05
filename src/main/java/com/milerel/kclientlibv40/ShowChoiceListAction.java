/*
 * Shows a cancelable list dialog of items; a tap stores the one-based position in the item data's
 * flag through ChoiceItemClickListener, and cancelling stores 0 through ChoiceCancelListener.
 * execute returns right after show, so the flag is written later.
 */
package com.milerel.kclientlibv40;

import android.app.AlertDialog;

class ShowChoiceListAction implements Task {
    final ActionRunner host;
    final CharSequence[] items;
    final ActionParams params;

    ShowChoiceListAction(ActionRunner host, CharSequence[] items, ActionParams params) {
        this.host = host;
        this.items = items;
        this.params = params;
    }

    @Override
    public void execute() {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
        builder.setItems(items, new ChoiceItemClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new ChoiceCancelListener(this));
        dialog.show();
    }
}
