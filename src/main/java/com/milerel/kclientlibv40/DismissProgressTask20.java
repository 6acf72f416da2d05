package com.milerel.kclientlibv40;

class DismissProgressTask20 implements Task {

    final Synchronizer owner;

    DismissProgressTask20(Synchronizer owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Closes whichever progress dialog owner holds when this runs.
        owner.progressDialog.dismiss();
    }
}
