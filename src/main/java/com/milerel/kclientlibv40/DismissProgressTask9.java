package com.milerel.kclientlibv40;

class DismissProgressTask9 implements Task {

    final Synchronizer owner;

    DismissProgressTask9(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Dismisses the dialog currently stored in owner.progressDialog.
        owner.progressDialog.dismiss();
    }
}
