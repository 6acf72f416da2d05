/*
 * Runs on the UI handler to check the option at a zero-based index and uncheck all others, or to
 * uncheck every option when the index is -1; it does nothing while no buttons are built.
 */
package com.milerel.kclientlibv40;

class CheckByIndexTask implements Task {
    final RadioGroupQuestion owner;
    final int index;

    CheckByIndexTask(RadioGroupQuestion radioGroupQuestion, int index) {
        this.owner = radioGroupQuestion;
        this.index = index;
    }

    @Override // com.milerel.kclientlibv40.Task
    public void execute() {
        if (this.owner.buttons == null)
            return;
        if (this.index == -1) {
            // The index is cleared here because unchecking a button never reaches
            // ChoiceCheckedListener's update.
            this.owner.checkedIndex = -1;
            for (int i = 0; i < this.owner.optionCount; i++) {
                this.owner.buttons[i].setChecked(false);
            }
            return;
        }
        for (int i = 0; i < this.owner.optionCount; i++) {
            if (i == this.index) {
                // checkedIndex is not set here: checking the button fires ChoiceCheckedListener,
                // which records its position.
                this.owner.buttons[i].setChecked(true);
            } else {
                this.owner.buttons[i].setChecked(false);
            }
        }
    }
}
