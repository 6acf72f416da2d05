package com.milerel.kclientlibv40;

class FormLayoutTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;
    final int left;
    final int top;
    final int right;
    final int bottom;

    FormLayoutTask(CMyFormDlg dlg, ControlView ju1, int i, int i1, int i2, int i3) {
        this.dialog = dlg;
        this.target = ju1;
        this.left = i;
        this.top = i1;
        this.right = i2;
        this.bottom = i3;
    }

    @Override
    public void execute() {
        this.target.clearRect(this.left, this.top, this.right, this.bottom);
    }
}
