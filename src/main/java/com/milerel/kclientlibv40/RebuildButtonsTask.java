/*
 * Builds the buttons on the UI handler after refreshLoop copies options from a matching control.
 */
package com.milerel.kclientlibv40;

class RebuildButtonsTask implements Task {
    final RadioGroupQuestion owner;

    RebuildButtonsTask(RadioGroupQuestion radioGroupQuestion) {
        this.owner = radioGroupQuestion;
    }

    @Override // com.milerel.kclientlibv40.Task
    public void execute() {
        this.owner.buildButtons();
    }
}
