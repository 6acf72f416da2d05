/*
 * Runnable that calls performAction on the object in the listener's owner field.
 */
package com.milerel.kclientlibv40;

class TaskRunnable implements Runnable {

    final ActionClickListener owner;

    TaskRunnable(ActionClickListener owner) {
        this.owner = owner;
    }

    public void run() {
        owner.owner.performAction();
    }
}
