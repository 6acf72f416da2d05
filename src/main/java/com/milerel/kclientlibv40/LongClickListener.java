/*
 * On a long press of the owner's view, runs event X18 for the owner's object on its dialog's page
 * through a new ActionRunner.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class LongClickListener implements View.OnLongClickListener
{
    final FormControl owner;

    LongClickListener(FormControl owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick (View view) {
        ActionRunner actRun = new ActionRunner(new Handler(), owner.dialog);
        actRun.runEvent(owner.dialog.pageId, owner.objectId, "X18");
        // Returning true consumes the long press.
        return true;
    }
}
