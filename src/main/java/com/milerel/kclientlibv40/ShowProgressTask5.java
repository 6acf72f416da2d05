/*
 * Creates a new non-cancelable ProgressDialog2 on the owner's context, stores it in the owner for
 * later tasks, and shows it.
 */
package com.milerel.kclientlibv40;

class ShowProgressTask5 implements Task {

    final ServerSync owner;

    ShowProgressTask5(ServerSync owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.progressDialog = new ProgressDialog2(owner.context);
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.show();
    }
}
