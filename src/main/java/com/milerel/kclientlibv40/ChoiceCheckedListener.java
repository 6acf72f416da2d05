/*
 * Reacts to a radio button being checked. It keeps the group single-choice by unchecking every
 * other button and records the checked button's position in checkedIndex. It then pushes the new
 * value to dependent variables and fires the X6 event when sendOnCheck is on.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.widget.CompoundButton;

class ChoiceCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RadioGroupQuestion owner;

    ChoiceCheckedListener(RadioGroupQuestion radioGroupQuestion) {
        this.owner = radioGroupQuestion;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecking the other buttons calls back here with isChecked false, which does nothing,
        // so the loop does not recurse.
        if (isChecked) {
            for (int i = 0; i < this.owner.optionCount; i++) {
                if (compoundButton != this.owner.buttons[i]) {
                    this.owner.buttons[i].setChecked(false);
                } else {
                    this.owner.checkedIndex = this.owner.buttons[i].state;
                }
            }
            this.owner.refreshDependentData(true);
            if (this.owner.sendOnCheck) {
                new ActionRunner(new Handler(), this.owner.dialog).runEvent(this.owner.dialog.pageId, this.owner.objectId, "X6");
            }
        }
    }
}
