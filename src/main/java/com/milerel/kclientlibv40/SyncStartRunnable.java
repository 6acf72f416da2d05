/*
 * Runnable that starts synchronizeProjects on the dialog held by the click listener.
 */
package com.milerel.kclientlibv40;

class SyncStartRunnable implements Runnable {

    final SyncButtonListener listener;

    SyncStartRunnable(SyncButtonListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.dlg.synchronizeProjects();
    }
}
