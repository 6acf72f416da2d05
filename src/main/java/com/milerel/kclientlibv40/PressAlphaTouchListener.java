/*
 * Pressing the owner's view dims its container and linked table view to 0.8 alpha, records the
 * view's scaled size in scaleX and scaleY, and sets sizeDirty. Release, cancel or moving outside
 * the view's own bounds restores full alpha and clears sizeDirty. The container is used without a
 * null check, so it must be set while the owner is active. The listener returns false, so the
 * event still reaches the view's other handling.
 */
package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.view.View;

class PressAlphaTouchListener implements View.OnTouchListener {

    final ReportForm owner;

    PressAlphaTouchListener(ReportForm owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (!owner.active)
            return false;
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            owner.scaleX = owner.dialog.scalePixelsForPlane(owner.views[owner.dialog.orientation].getWidth(), 1);
            owner.scaleY = owner.dialog.scalePixelsForPlane(owner.views[owner.dialog.orientation].getHeight(), 2);
            owner.sizeDirty = true;
            owner.container.setAlpha ((float) 0.8);
            View tmp = owner.linkedTable != null ? owner.linkedTable.getView() : null;
            if (tmp != null)
                tmp.setAlpha ((float) 0.8);
        } else if (owner.sizeDirty) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                owner.sizeDirty = false;
                owner.container.setAlpha ((float) 1.0);
                View tmp = owner.linkedTable != null ? owner.linkedTable.getView() : null;
                if (tmp != null)
                    tmp.setAlpha ((float) 1.0);
            } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The bounds are the view's own rectangle, with strict comparisons. For example,
                // with scaleX 200, x = -1 or x = 201 restores the alpha, but x = 200 does not.
                boolean restore = motionEvent.getX() < 0;
                restore = restore || motionEvent.getY() < 0;
                restore = restore || motionEvent.getX() > owner.scaleX;
                restore = restore || motionEvent.getY() > owner.scaleY;
                if (restore) {
                    owner.sizeDirty = false;
                    owner.container.setAlpha ((float) 1.0);
                    View tmp = owner.linkedTable != null ? owner.linkedTable.getView() : null;
                    if (tmp != null)
                        tmp.setAlpha ((float) 1.0);
                }
            } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                owner.sizeDirty = false;
                owner.container.setAlpha ((float) 1.0);
                View tmp = owner.linkedTable != null ? owner.linkedTable.getView() : null;
                if (tmp != null)
                    tmp.setAlpha ((float) 1.0);
            }
        }
        return false;
    }
}
