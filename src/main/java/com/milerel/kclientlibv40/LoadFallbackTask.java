package com.milerel.kclientlibv40;

/**
 * Runs the actions of event, then those of followEvent, unless a stop was requested in between.
 */
class LoadFallbackTask implements Runnable {
    final ActionRunner host;
    final int page;
    final int object;
    final String event;
    final String followEvent;

    LoadFallbackTask(ActionRunner host, int page, int object, String event, String followEvent) {
        this.host = host;
        this.page = page;
        this.object = object;
        this.event = event;
        this.followEvent = followEvent;
    }

    @Override
    public void run() {
        host.setBusy(true);
        host.runCommand(this.page, object, event, false, null);
        // destroyed (the page closed) is checked only between the two runs, not during them.
        if (!host.activity.destroyed) {
            host.runCommand(this.page, object, followEvent, false, null);
        }
        host.setBusy(false);
    }
}
