/*
 * Draws an ellipse bounded by the given rectangle on the target view, optionally filled. As in the
 * rectangle task, line colour, line width and fill colour are kept as text and converted by the
 * Utils helpers only when execute runs.
 */
package com.milerel.kclientlibv40;

class ControlUpdateTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final int left;
    final int top;
    final int width;
    final int height;
    final String lineColor;
    final String lineWidth;
    /**
     * When false, the fill colour is still parsed and passed on.
     */
    final boolean filled;
    final String fillColor;

    ControlUpdateTask(CMyFormDlg dlg, ControlView target, int left, int top, int width, int height, String lineColor, String lineWidth, boolean filled, String fillColor) {
        this.dialog = dlg;
        this.target = target;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.filled = filled;
        this.fillColor = fillColor;
    }

    @Override
    public void execute() {
        this.target.drawEllipse(this.left, this.top, this.width, this.height,
                Utils.parseColor(this.lineColor), Utils.toInt(this.lineWidth), this.filled, Utils.parseColor(this.fillColor));
    }
}
