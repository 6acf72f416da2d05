/*
 * Draws the given text inside the rectangle at left, top with the given width and height on the
 * target view; every value is passed to drawText unchanged when the task runs.
 */
package com.milerel.kclientlibv40;

class ControlRemoveTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final String text;
    final int left;
    final int top;
    final int width;
    final int height;

    ControlRemoveTask(CMyFormDlg dlg, ControlView target, String text, int left, int top, int width, int height) {
        this.dialog = dlg;
        this.target = target;
        this.text = text;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public void execute() {
        this.target.drawText(this.text, this.left, this.top, this.width, this.height);
    }
}
