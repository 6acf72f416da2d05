/*
 * Clears the group's rows when refreshLoop copies zero options; groupView must still be set when
 * this runs.
 */
package com.milerel.kclientlibv40;

class RemoveViewsOnEmptyTask implements Task {
    final RadioGroupQuestion owner;

    RemoveViewsOnEmptyTask(RadioGroupQuestion radioGroupQuestion) {
        this.owner = radioGroupQuestion;
    }

    @Override // com.milerel.kclientlibv40.Task
    public void execute() {
        this.owner.groupView.removeAllViews();
    }
}
