package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true consumes the touch, so the field takes no input while its form is finishing.
 */
class ReadOnlyTouchListener implements View.OnTouchListener {

  final EditControl owner;

  ReadOnlyTouchListener(EditControl owner) {
    this.owner=owner;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    return owner.dialog.finishing;
  }
}
