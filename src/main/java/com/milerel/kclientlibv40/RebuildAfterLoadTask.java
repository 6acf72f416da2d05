/*
 * Builds the buttons on the UI handler once loadOptions has filled the option arrays; it does
 * nothing without a view.
 */
package com.milerel.kclientlibv40;

class RebuildAfterLoadTask implements Task {
    final RadioGroupQuestion owner;

    RebuildAfterLoadTask(RadioGroupQuestion radioGroupQuestion) {
        this.owner = radioGroupQuestion;
    }

    @Override // com.milerel.kclientlibv40.Task
    public void execute() {
        this.owner.buildButtons();
    }
}
