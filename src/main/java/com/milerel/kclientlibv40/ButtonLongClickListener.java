/*
 * Runs event "X18" through ActionRunner for the owning control's page and id when its button is
 * long-pressed, then returns true to consume the press.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ButtonLongClickListener implements View.OnLongClickListener {

    final ButtonControl owner;


    ButtonLongClickListener (ButtonControl M) {this.owner = M;}


    @Override
    public boolean onLongClick (View v) {


        new ActionRunner (new Handler (), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X18");

        return true;
    }
}
