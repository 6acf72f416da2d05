package com.milerel.kclientlibv40;

class DismissProgressTask22 implements Task {

    final Synchronizer owner;

    DismissProgressTask22(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Closes the dialog most recently stored on owner by a show task.
        owner.progressDialog.dismiss();
    }
}
