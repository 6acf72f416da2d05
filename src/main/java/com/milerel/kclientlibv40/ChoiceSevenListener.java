/*
 * Dialog button listener that records choice 7, sets done and wakes a thread waiting on lock; the
 * which argument is ignored, so the button it is attached to fixes the value.
 */
package com.milerel.kclientlibv40;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

class ChoiceSevenListener implements DialogInterface.OnClickListener {
    final ActionRunner host;
    final IntHolder choice;
    final AtomicBoolean done;
    final Object lock;

    ChoiceSevenListener(ActionRunner host, IntHolder choice, AtomicBoolean done, Object lock) {
        this.host = host;
        this.choice = choice;
        this.done = done;
        this.lock = lock;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        choice.value = 7;
        done.set(true);
        // notify requires holding the monitor of lock, hence the synchronized block; it wakes at
        // most one waiter.
        synchronized (lock) {
            lock.notify();
        }
    }
}
