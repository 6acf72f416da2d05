package com.milerel.kclientlibv40;

class ControlInsertTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final int row;
    final int col;
    final int rowSpan;
    final int colSpan;
    final String label;
    final int width;
    final int height;

    ControlInsertTask(CMyFormDlg dlg, ControlView ju1, int i1, int i2, int i3, int i4, String s, int i5, int i6) {
        this.dialog = dlg;
        this.target = ju1;
        this.row = i1;
        this.col = i2;
        this.rowSpan = i3;
        this.colSpan = i4;
        this.label = s;
        this.width = i5;
        this.height = i6;
    }

    @Override
    public void execute() {
        this.target.drawLine(this.row, this.col, this.rowSpan, this.colSpan,
                Utils.parseColor(this.label), this.width, this.height);
    }
}
