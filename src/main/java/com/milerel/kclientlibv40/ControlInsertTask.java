/*
 * Draws a line from (x1, y1) to (x2, y2) on the target view. Only the colour is text and is parsed
 * at execute time; width and style are passed through as ints.
 */
package com.milerel.kclientlibv40;

class ControlInsertTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final int x1;
    final int y1;
    final int x2;
    final int y2;
    final String color;
    final int lineWidth;
    /**
     * Passed to drawLine unchanged.
     */
    final int style;

    ControlInsertTask(CMyFormDlg dlg, ControlView target, int x1, int y1, int x2, int y2, String color, int lineWidth, int style) {
        this.dialog = dlg;
        this.target = target;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.color = color;
        this.lineWidth = lineWidth;
        this.style = style;
    }

    @Override
    public void execute() {
        this.target.drawLine(this.x1, this.y1, this.x2, this.y2,
                Utils.parseColor(this.color), this.lineWidth, this.style);
    }
}
