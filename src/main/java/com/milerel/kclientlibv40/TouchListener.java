/*
 * Forwards each touch on the view to the gesture detector. Its return value decides whether the
 * touch counts as consumed, so a touch the detector ignores continues to the view's other
 * handling.
 */
package com.milerel.kclientlibv40;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener
{
    final FormControl owner;
    final GestureDetector detector;

    TouchListener(FormControl owner, GestureDetector detector)
    {
        this.owner = owner;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e)
    {
        return detector.onTouchEvent(e);
    }
}
