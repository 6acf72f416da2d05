package com.milerel.kclientlibv40;

class InvalidateViewTask implements Task {
    final CMyFormDlg dialog;
    final ControlView target;

    InvalidateViewTask(CMyFormDlg dlg, ControlView ju1) {
        this.dialog = dlg;
        this.target = ju1;
    }

    @Override
    public void execute() {
        this.target.view.invalidate();
    }
}
