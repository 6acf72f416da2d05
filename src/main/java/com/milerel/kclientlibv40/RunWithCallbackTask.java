/*
 * Marks the host busy, stores runCommand's result for page, object and event in holder, and runs
 * callback, when given, before clearing busy. The callback runs on the same thread, after holder
 * is set.
 */
package com.milerel.kclientlibv40;

class RunWithCallbackTask implements Runnable {
    final ActionRunner host;
    final IntHolder holder;
    final int page;
    final int object;
    final String event;
    final Task callback;

    RunWithCallbackTask(ActionRunner host, IntHolder holder, int page, int object, String event, Task callback) {
        this.host = host;
        this.holder = holder;
        this.page = page;
        this.object = object;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void run() {
        host.setBusy(true);
        holder.value = host.runCommand(page, object, event, false, null);
        if (callback != null) {
            callback.execute();
        }
        host.setBusy(false);
    }
}
