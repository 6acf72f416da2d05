/*
 * Forwards each touch on the choice list to the gesture detector and returns its result; a true
 * result marks the event consumed, so the list's own touch handling skips it.
 */
package com.milerel.kclientlibv40;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {

    final ChoiceFieldControl owner;
    final GestureDetector gestureDetector;

    GestureTouchListener(ChoiceFieldControl owner, GestureDetector gestureDetector) {
        super();
        this.owner = owner;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }
}
