package com.milerel.kclientlibv40;

class DismissProgressTask6 implements Task {

    final Synchronizer owner;

    DismissProgressTask6(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Closes the dialog currently stored in owner.progressDialog.
        owner.progressDialog.dismiss();
    }
}
