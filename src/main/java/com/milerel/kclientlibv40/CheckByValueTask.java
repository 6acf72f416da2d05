/*
 * Runs on the UI handler to check each option whose value equals the given string and uncheck the
 * rest; an unmatched value leaves every option unchecked and checkedIndex at -1.
 */
package com.milerel.kclientlibv40;

class CheckByValueTask implements Task {
    final RadioGroupQuestion owner;
    final String value;

    CheckByValueTask(RadioGroupQuestion radioGroupQuestion, String value) {
        this.owner = radioGroupQuestion;
        this.value = value;
    }

    @Override // com.milerel.kclientlibv40.Task
    public void execute() {
        if (this.owner.buttons == null)
            return;
        int i = 0;
        while (i < this.owner.optionCount) {
            if (this.owner.optionValues[i].equals(this.value)) {
                // Checking fires ChoiceCheckedListener, which sets checkedIndex to this position
                // and unchecks the other buttons.
                this.owner.buttons[i].setChecked(true);
            } else {
                // Unchecking fires no update of checkedIndex, so an unchecked option is dropped
                // from it here.
                if (this.owner.checkedIndex == i)
                    this.owner.checkedIndex = -1;
                this.owner.buttons[i].setChecked(false);
            }
            i++;
        }
    }
}
