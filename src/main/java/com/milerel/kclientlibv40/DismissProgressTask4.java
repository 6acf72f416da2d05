package com.milerel.kclientlibv40;

class DismissProgressTask4 implements Task {

    final Synchronizer owner;

    DismissProgressTask4(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Closes the dialog that the most recent show task stored.
        owner.progressDialog.dismiss();
    }
}
