/*
 * Clears the group's rows before loadOptions reloads; groupView must still be set when this runs
 * on the UI handler.
 */
package com.milerel.kclientlibv40;

class RemoveViewsOnReloadTask implements Task {
    final RadioGroupQuestion owner;

    RemoveViewsOnReloadTask(RadioGroupQuestion radioGroupQuestion) {
        this.owner = radioGroupQuestion;
    }

    @Override // com.milerel.kclientlibv40.Task
    public void execute() {
        this.owner.groupView.removeAllViews();
    }
}
