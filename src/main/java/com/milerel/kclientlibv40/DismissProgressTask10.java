package com.milerel.kclientlibv40;

class DismissProgressTask10 implements Task {

    final Synchronizer owner;

    DismissProgressTask10(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Closes the dialog most recently stored on owner by a show task.
        owner.progressDialog.dismiss();
    }
}
