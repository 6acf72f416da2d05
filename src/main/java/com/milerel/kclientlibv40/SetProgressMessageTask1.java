/*
 * Task that writes the owner's status and detail texts into its progress dialog, separated by a
 * blank line.
 */
package com.milerel.kclientlibv40;

class SetProgressMessageTask1 implements Task {

    final ServerSync owner;

    SetProgressMessageTask1(ServerSync owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.progressDialog.setMessage(owner.statusText + "\r\n\r\n" +
                owner.detailText + "\r\n");
    }
}
