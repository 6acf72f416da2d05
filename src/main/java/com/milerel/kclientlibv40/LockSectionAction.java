/*
 * Acquires the shared section lock at index for the current thread and reports success, or reports
 * an error with the params' code. A timeout of 0 waits without limit, while any other timeout goes
 * to tryLock in milliseconds. The lock stays held until UnlockSectionAction releases it.
 */
package com.milerel.kclientlibv40;

import java.util.concurrent.TimeUnit;

class LockSectionAction implements Task {
    final ActionRunner host;
    final int index;
    final long timeout;
    final ActionParams params;

    LockSectionAction(ActionRunner host, int index, long timeout, ActionParams params) {
        this.host = host;
        this.index = index;
        this.timeout = timeout;
        this.params = params;
    }

    @Override
    public void execute() {
        boolean locked = true;

        // A thread already holding the lock skips acquiring it, so entering twice reports success
        // without a second lock call.
        if (!CDadosCarregados.sectionLocks[index].isHeldByCurrentThread()) {
            if (timeout == 0) {
                CDadosCarregados.sectionLocks[index].lock();
            } else {
                try {
                    // Example: timeout 500 waits up to half a second; if another thread keeps the
                    // lock, locked becomes false and error 1.1741 follows, while an interrupt
                    // during the wait gives 1.1740.
                    locked = CDadosCarregados.sectionLocks[index].tryLock(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error entering critical section!\r\n" + ex.getMessage(), "1.1740", params.code);
                    return;
                }
            }
        }

        if (!locked) {
            CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error entering critical section or timeout expired!", "1.1741", params.code);
            return;
        }

        CDadosCarregados.reportSuccess(host.activity.getItemStyle(params));
    }
}
