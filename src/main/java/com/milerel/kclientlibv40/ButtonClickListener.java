/*
 * Turns a click on a ButtonControl's view into an ActionRunner run of event "X1" for the control's
 * dialog page and object id.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final ButtonControl owner;


    ButtonClickListener (ButtonControl M) {this.owner = M;}


    @Override
    public void onClick (View v) {


        new ActionRunner (new Handler (), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X1");
    }
}
