/*
 * Releases the shared section lock at index taken by LockSectionAction and reports success. Any
 * exception from the array access or from unlock, such as an index outside sectionLocks, is
 * reported as error 1.1739 with the params' code.
 */
package com.milerel.kclientlibv40;

class UnlockSectionAction implements Task {
    final ActionRunner host;
    final int index;
    final ActionParams params;

    UnlockSectionAction(ActionRunner host, int index, ActionParams params) {
        this.host = host;
        this.index = index;
        this.params = params;
    }

    @Override
    public void execute() {
        try {
            CDadosCarregados.sectionLocks[index].unlock();
        } catch (Exception ex) {
            CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error leaving critical section!\r\n" + ex.getMessage(), "1.1739", params.code);
            return;
        }

        CDadosCarregados.reportSuccess(host.activity.getItemStyle(params));
    }
}
