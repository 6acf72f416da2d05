/*
 * Like the plain show-progress tasks, but it titles the new ProgressDialog2 "Synchronization"
 * before storing it in the owner and showing it without cancel.
 */
package com.milerel.kclientlibv40;

class ShowTitledProgressTask implements Task {

    final ServerSync owner;

    ShowTitledProgressTask(ServerSync owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.progressDialog = new ProgressDialog2(owner.context);
        owner.progressDialog.setTitle("Synchronization");
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.show();
    }
}
