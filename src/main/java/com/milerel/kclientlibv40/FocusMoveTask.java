/*
 * Moves focus to the next or previous view in the control list's focusViews order, starting from
 * the view currently focused in form. A direction of 1 steps forward and any other value steps
 * backward, and both wrap around at the ends.
 */
package com.milerel.kclientlibv40;

import android.view.View;

class FocusMoveTask implements Task
{
    final CMyFormDlg dlg;
    final CMyFormDlg form;
    final int direction;

    FocusMoveTask(CMyFormDlg dlg, CMyFormDlg form, int direction)
    {
        this.dlg = dlg;
        this.form = form;
        this.direction = direction;
    }

    @Override
    public void execute()
    {
        int index;
        View focusView = form.getCurrentFocus();
        // When nothing in form has focus, no view is chosen and focus stays where it is.
        if (focusView != null) {
            for (index = 0; index < dlg.controlList.focusCount; index++) {
                if (focusView == dlg.controlList.focusViews[index]) {
                    int newFocus = index;
                    if (direction == 1) {
                        // With focusCount 4, stepping forward from index 3 goes to 0, and stepping
                        // backward from index 0 goes to 3.
                        if (newFocus == dlg.controlList.focusCount - 1) {
                            newFocus = 0;
                        } else {
                            newFocus ++;
                        }
                    } else {
                        if (newFocus == 0) {
                            newFocus = dlg.controlList.focusCount - 1;
                        } else {
                            newFocus --;
                        }
                    }
                    dlg.controlList.focusViews[newFocus].requestFocus();
                }
            }
        }
    }

}
