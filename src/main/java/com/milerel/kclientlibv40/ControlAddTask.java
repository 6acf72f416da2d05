package com.milerel.kclientlibv40;

class ControlAddTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final int row;
    final int col;
    final int rowSpan;
    final int colSpan;
    final String label;
    final String valueText;
    final boolean enabled;
    final String hint;

    ControlAddTask(CMyFormDlg dlg, ControlView ju1, int i1, int i2, int i3, int i4, String s, String s1, boolean z, String s2) {
        this.dialog = dlg;
        this.target = ju1;
        this.row = i1;
        this.col = i2;
        this.rowSpan = i3;
        this.colSpan = i4;
        this.label = s;
        this.valueText = s1;
        this.enabled = z;
        this.hint = s2;
    }

    @Override
    public void execute() {
        this.target.drawRectangle(this.row, this.col, this.rowSpan, this.colSpan,
                Utils.parseColor(this.label), Utils.toInt(this.valueText), this.enabled, Utils.parseColor(this.hint));
    }
}
