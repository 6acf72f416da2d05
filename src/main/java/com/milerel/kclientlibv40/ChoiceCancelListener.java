/*
 * When the choice dialog is cancelled, writes 0 into the flag of the params' item data, below the
 * one-based values a tapped item stores.
 */
package com.milerel.kclientlibv40;

import android.content.DialogInterface;

class ChoiceCancelListener implements DialogInterface.OnCancelListener {
    final ShowChoiceListAction parent;

    ChoiceCancelListener(ShowChoiceListAction parent) {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.host.activity.getItemData(parent.params).flag.value = 0;
    }
}
