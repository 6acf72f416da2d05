package com.milerel.kclientlibv40;

class DismissProgressTask11 implements Task {

    final Synchronizer owner;

    DismissProgressTask11(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Dismisses whichever progress dialog owner holds at run time.
        owner.progressDialog.dismiss();
    }
}
