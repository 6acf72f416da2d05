package com.milerel.kclientlibv40;

class DismissProgressTask14 implements Task {

    final Synchronizer owner;

    DismissProgressTask14(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Closes whichever progress dialog owner currently holds.
        owner.progressDialog.dismiss();
    }
}
