package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {

    final ButtonControl owner;


    ButtonTouchListener (ButtonControl owner) {

        this.owner = owner;
    }


    @Override
    public boolean onTouch (View v, MotionEvent event) {


        // When dialog.finishing is true the touch is consumed, so neither click nor long-click fires.
        return owner.dialog.finishing;
    }
}
