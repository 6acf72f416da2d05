/*
 * Task that holds one progress number from its creation and pushes it to the owner's progress
 * dialog.
 */
package com.milerel.kclientlibv40;

class SetProgressValueTask implements Task {

    final ServerSync owner;
    final int progress;

    SetProgressValueTask(ServerSync owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void execute() {
        owner.progressDialog.setProgressValue(progress);
    }
}
