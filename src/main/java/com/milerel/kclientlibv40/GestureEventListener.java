/*
 * Turns gestures on the choice list into page events: a gesture on a row selects it through
 * selectItem, which joins the gesture code to the select event, while a gesture outside any row
 * raises the code alone. X1 is a single tap, X7 a double tap and X18 a long press, each gated by
 * its flag.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AdapterView;

class GestureEventListener extends GestureDetector.SimpleOnGestureListener {

    final ChoiceFieldControl owner;

    GestureEventListener(ChoiceFieldControl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (this.owner.allowDoubleTap) {
            int position = this.owner.listView.pointToPosition(
                    (int)e.getX(), (int)e.getY());
            if (position != AdapterView.INVALID_POSITION) {
                owner.selectItem(position, "X7");
            } else {
                new ActionRunner(new Handler(), owner.dialog).runEvent(
                        owner.dialog.pageId, owner.objectId, "X7");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // With double taps enabled a single tap is handled only once confirmed, so the first tap
        // of a double tap raises no X1; with them disabled it is handled on tap up without that
        // wait.
        return !this.owner.allowDoubleTap && handleSingleTap(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return this.owner.allowDoubleTap && handleSingleTap(e);
    }

    private boolean handleSingleTap(MotionEvent e) {
        if (this.owner.allowSingleTap) {
            int position = this.owner.listView.pointToPosition(
                    (int)e.getX(), (int)e.getY());
            if (position != AdapterView.INVALID_POSITION) {
                owner.selectItem(position, "X1");
            } else {
                new ActionRunner(new Handler(), owner.dialog).runEvent(
                        owner.dialog.pageId, owner.objectId, "X1");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps the detector getting the rest of the gesture.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (owner.allowLongPress) {
            int position = owner.listView.pointToPosition(
                    (int)e.getX(), (int)e.getY());
            if (position != AdapterView.INVALID_POSITION) {
                owner.selectItem(position, "X18");
            } else {
                new ActionRunner(new Handler(), owner.dialog).runEvent(
                        owner.dialog.pageId, owner.objectId, "X18");
            }
        }
    }
}
