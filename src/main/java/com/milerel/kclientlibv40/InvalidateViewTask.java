/*
 * Requests a redraw of the target's Android view by invalidating it, so recent drawing becomes
 * visible.
 */
package com.milerel.kclientlibv40;

class InvalidateViewTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;

    InvalidateViewTask(CMyFormDlg dlg, ControlView target) {
        this.dialog = dlg;
        this.target = target;
    }

    @Override
    public void execute() {
        this.target.view.invalidate();
    }
}
