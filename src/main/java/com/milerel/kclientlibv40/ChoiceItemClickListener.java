/*
 * Stores the tapped list position plus one in the item data's flag, so the first item gives 1 and
 * 0 means cancelled.
 */
package com.milerel.kclientlibv40;

import android.content.DialogInterface;

class ChoiceItemClickListener implements DialogInterface.OnClickListener {
    final ShowChoiceListAction parent;

    ChoiceItemClickListener(ShowChoiceListAction parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.host.activity.getItemData(parent.params).flag.value = which + 1;
    }
}
