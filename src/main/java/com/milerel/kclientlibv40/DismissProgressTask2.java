/*
 * Task whose execute dismisses the progress dialog currently held in the owner's shared field.
 */
package com.milerel.kclientlibv40;

class DismissProgressTask2 implements Task {

    final ServerSync owner;

    DismissProgressTask2(ServerSync owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.progressDialog.dismiss();
    }
}
