/*
 * Sends the control's X2 event when a button gains focus and its X3 event when a button loses it,
 * each only if setFormat enabled it, through a new ActionRunner on a new Handler bound to the
 * calling thread.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ChoiceFocusListener implements View.OnFocusChangeListener {
    final RadioGroupQuestion owner;

    ChoiceFocusListener(RadioGroupQuestion radioGroupQuestion) {
        this.owner = radioGroupQuestion;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && this.owner.sendOnFocus) {
            new ActionRunner(new Handler(), this.owner.dialog).runEvent(this.owner.dialog.pageId, this.owner.objectId, "X2");
        }
        if (!hasFocus && this.owner.sendOnBlur) {
            new ActionRunner(new Handler(), this.owner.dialog).runEvent(this.owner.dialog.pageId, this.owner.objectId, "X3");
        }
    }
}
