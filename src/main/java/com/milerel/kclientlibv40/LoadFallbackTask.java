package com.milerel.kclientlibv40;

/**
 * Runs the command on first, then on second, unless a stop was requested in between.
 */
class LoadFallbackTask implements Runnable {
    final ActionRunner host;
    final int code;
    final int flags;
    final String first;
    final String second;

    LoadFallbackTask(ActionRunner host, int code, int flags, String first, String second) {
        this.host = host;
        this.code = code;
        this.flags = flags;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        host.setBusy(true);
        host.runCommand(this.code, flags, first, false, null);
        // destroyed (the page closed) is checked only between the two runs, not during them.
        if (!host.activity.destroyed) {
            host.runCommand(this.code, flags, second, false, null);
        }
        host.setBusy(false);
    }
}
