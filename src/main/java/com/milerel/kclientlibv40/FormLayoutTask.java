/*
 * Clears the rectangle at left, top with the given width and height on the target view by calling
 * clearRect once when the task runs.
 */
package com.milerel.kclientlibv40;

class FormLayoutTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final int left;
    final int top;
    final int width;
    final int height;

    FormLayoutTask(CMyFormDlg dlg, ControlView target, int left, int top, int width, int height) {
        this.dialog = dlg;
        this.target = target;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public void execute() {
        this.target.clearRect(this.left, this.top, this.width, this.height);
    }
}
