package com.milerel.kclientlibv40;

class DismissProgressTask13 implements Task {
    final Synchronizer owner;
    DismissProgressTask13(Synchronizer owner) {
        this.owner = owner;
    }
    @Override
    public void execute() {
        // Dismisses the dialog that the last show task stored on owner.
        owner.progressDialog.dismiss();
    }
}
