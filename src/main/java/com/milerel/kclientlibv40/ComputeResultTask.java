/*
 * Draws a picture from a file into a rectangle of the target view and stores the string that
 * drawPicture returns in the shared holder. The fit mode arrives as text and is converted to an
 * int, and the transparent colour text is parsed into a colour, both at execute time.
 */
package com.milerel.kclientlibv40;

class ComputeResultTask implements Task {
    final CMyFormDlg dialog;
    /**
     * Receives drawPicture's result, which is the task's only output.
     */
    final StringHolder resultHolder;
    final ControlView target;
    final int left;
    final int top;
    final int width;
    final int height;
    final String fit;
    final String file;
    final int useTransparent;
    final int maxSize;
    final String transparentColor;

    ComputeResultTask(CMyFormDlg dlg, StringHolder resultHolder, ControlView target, int left, int top, int width, int height, String fit, String file, int useTransparent, int maxSize, String transparentColor) {
        this.dialog = dlg;
        this.resultHolder = resultHolder;
        this.target = target;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.fit = fit;
        this.file = file;
        this.useTransparent = useTransparent;
        this.maxSize = maxSize;
        this.transparentColor = transparentColor;
    }

    @Override
    public void execute() {
        this.resultHolder.value = this.target.drawPicture(this.left, this.top, this.width, this.height,
                Utils.toInt(this.fit), this.file, this.useTransparent, this.maxSize, Utils.parseColor(this.transparentColor));
    }
}
