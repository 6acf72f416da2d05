/*
 * Turns gestures on the owner's view into dialog events. A double tap runs X7 when touchEvent is
 * set, and a confirmed single tap runs X1 when focusInEvent is set. Each event runs through a new
 * ActionRunner for the owner's object on its dialog's page.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ViewTapListener extends GestureDetector.SimpleOnGestureListener
{
    final FormControl owner;

    ViewTapListener(FormControl owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        if (owner.touchEvent) {
            ActionRunner actRun = new ActionRunner(new Handler(), owner.dialog);
            actRun.runEvent(owner.dialog.pageId, owner.objectId, "X7");
            return true;
        }
        // Returning false leaves the double tap unhandled when touchEvent is off.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // GestureDetector calls onSingleTapConfirmed only after ruling out a double tap, so one
        // double tap never also runs X1.
        if (owner.focusInEvent) {
            ActionRunner actRun = new ActionRunner(new Handler(), owner.dialog);
            actRun.runEvent(owner.dialog.pageId, owner.objectId, "X1");
            return true;
        }
        return false;
    }
}
