/*
 * Clears the dialog's pending finishTask while holding stateLock, releases the task, and then runs
 * page event S_(8) without a progress display.
 */
package com.milerel.kclientlibv40;

class ReloadRunnable implements Runnable
{
    final CMyFormDlg dlg;

    ReloadRunnable(CMyFormDlg dlg)
    {
        this.dlg = dlg;
    }

    @Override
    public void run()
    {
        // finishTask is cleared only while stateLock is held, so other holders of the lock see
        // either the old value or null.
        dlg.stateLock.lock();
        dlg.finishTask = null;
        dlg.stateLock.unlock();
        dlg.releaseTask();
        ActionRunner actRun = new ActionRunner(dlg.uiHandler, dlg);
        actRun.showProgress = false;
        actRun.runEvent(dlg.pageId, -2, "S_(8)");
    }
}
