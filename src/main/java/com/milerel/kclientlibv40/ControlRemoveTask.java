package com.milerel.kclientlibv40;

class ControlRemoveTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final String label;
    final int row;
    final int col;
    final int rowSpan;
    final int colSpan;

    ControlRemoveTask(CMyFormDlg dlg, ControlView ju1, String s, int i, int i1, int i2, int i3) {
        this.dialog = dlg;
        this.target = ju1;
        this.label = s;
        this.row = i;
        this.col = i1;
        this.rowSpan = i2;
        this.colSpan = i3;
    }

    @Override
    public void execute() {
        this.target.drawText(this.label, this.row, this.col, this.rowSpan, this.colSpan);
    }
}
