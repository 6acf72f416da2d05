/*
 * Runnable that marks the host busy, runs the command for page, object and event, stores its int
 * result in holder, then clears busy; holder lets the poster read the result afterwards.
 */
package com.milerel.kclientlibv40;

class LoadDataTask implements Runnable {
    final ActionRunner host;
    final IntHolder holder;
    final int page;
    final int object;
    final String event;

    LoadDataTask(ActionRunner host, IntHolder holder, int page, int object, String event) {
        this.host = host;
        this.holder = holder;
        this.page = page;
        this.object = object;
        this.event = event;
    }

    @Override
    public void run() {
        host.setBusy(true);
        holder.value = host.runCommand(page, object, event, false, null);
        host.setBusy(false);
    }
}
