package com.milerel.kclientlibv40;

/**
 * Runs one command with the runner marked busy, and stores the command's result in holder.
 */
class LoadDataTask implements Runnable {
    final ActionRunner host;
    final IntHolder holder;
    final int mode;
    final int index;
    final String path;

    LoadDataTask(ActionRunner host, IntHolder holder, int mode, int index, String path) {
        this.host = host;
        this.holder = holder;
        this.mode = mode;
        this.index = index;
        this.path = path;
    }

    @Override
    public void run() {
        host.setBusy(true);
        holder.value = host.runCommand(mode, index, path, false, null);
        host.setBusy(false);
    }
}
