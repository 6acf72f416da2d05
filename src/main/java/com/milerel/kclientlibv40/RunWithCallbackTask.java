package com.milerel.kclientlibv40;

/**
 * Runs one command, then the optional callback, with the runner still marked busy.
 */
class RunWithCallbackTask implements Runnable {
    final ActionRunner host;
    final IntHolder holder;
    final int mode;
    final int index;
    final String path;
    final Task callback;

    RunWithCallbackTask(ActionRunner host, IntHolder holder, int mode, int index, String path, Task callback) {
        this.host = host;
        this.holder = holder;
        this.mode = mode;
        this.index = index;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        host.setBusy(true);
        holder.value = host.runCommand(mode, index, path, false, null);
        // callback may be null. Busy is cleared only after the callback returns.
        if (callback != null) {
            callback.execute();
        }
        host.setBusy(false);
    }
}
