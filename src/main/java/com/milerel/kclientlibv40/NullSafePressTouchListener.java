/*
 * Pressing the owner's view dims its container and linked table view to 0.8 alpha, records the
 * view's scaled size in scaleX and scaleY, and sets sizeDirty. Release, cancel or moving outside a
 * margin-adjusted area restores full alpha and clears sizeDirty. Both views are null-checked
 * before use. The listener returns false, so the event still reaches the view's other handling.
 */
package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.view.View;

class NullSafePressTouchListener implements View.OnTouchListener {
  final ReportForm owner;

  NullSafePressTouchListener(ReportForm owner) {
    this.owner=owner;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {

    // An inactive owner ignores touches, leaving sizeDirty and the alpha as they are.
    if (! owner.active)
      return false;
    if (motionEvent.getActionMasked()==MotionEvent.ACTION_DOWN) {
      owner.scaleX=owner.dialog.scalePixelsForPlane(owner.views[owner.dialog.orientation].getWidth(),1);
      owner.scaleY=owner.dialog.scalePixelsForPlane(owner.views[owner.dialog.orientation].getHeight(),2);
      // sizeDirty marks a press in progress; later events change nothing unless it is set.
      owner.sizeDirty=true;
      if (owner.container != null) owner.container.setAlpha((float)0.8);
      View tmp=owner.linkedTable != null ? owner.linkedTable.getView() : null;
      if (tmp != null) tmp.setAlpha((float)0.8);
    }
    else if (owner.sizeDirty) {
      if (motionEvent.getActionMasked()==MotionEvent.ACTION_UP) {
        owner.sizeDirty=false;
        if (owner.container != null) owner.container.setAlpha((float)1.0);
        View tmp=owner.linkedTable != null ? owner.linkedTable.getView() : null;
        if (tmp != null) tmp.setAlpha((float)1.0);
      }
      else if (motionEvent.getActionMasked()==MotionEvent.ACTION_MOVE) {
        // The area is shifted by the scaled buttonX and buttonY. For example, with scaleX 200 and
        // buttonX scaled to 10, a move restores the alpha when x < -10 or x > 190.
        boolean restore=motionEvent.getX() < -owner.dialog.scalePixelsForPlane(owner.buttonX,1);
        restore=restore || motionEvent.getY() < -owner.dialog.scalePixelsForPlane(owner.buttonY,2);
        restore=restore || motionEvent.getX() > owner.scaleX - owner.dialog.scalePixelsForPlane(owner.buttonX,1);
        restore=restore || motionEvent.getY() > owner.scaleY - owner.dialog.scalePixelsForPlane(owner.buttonY,2);
        if (restore) {
          owner.sizeDirty=false;
          if (owner.container != null) owner.container.setAlpha((float)1.0);
          View tmp=owner.linkedTable != null ? owner.linkedTable.getView() : null;
          if (tmp != null) tmp.setAlpha((float)1.0);
        }
      }
      else if (motionEvent.getActionMasked()==MotionEvent.ACTION_CANCEL) {
        owner.sizeDirty=false;
        if (owner.container != null) owner.container.setAlpha((float)1.0);
        View tmp=owner.linkedTable != null ? owner.linkedTable.getView() : null;
        if (tmp != null) tmp.setAlpha((float)1.0);
      }
    }
    return false;
  }
}
