package com.milerel.kclientlibv40;

class DismissProgressTask18 implements Task {

    final Synchronizer owner;

    DismissProgressTask18(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Closes the dialog currently held in owner.progressDialog.
        owner.progressDialog.dismiss();
    }
}
