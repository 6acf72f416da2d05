package com.milerel.kclientlibv40;

class ComputeResultTask implements Task {
    final CMyFormDlg dialog;
    final StringHolder resultHolder;
    final ControlView target;
    final int a1;
    final int a2;
    final int a3;
    final int a4;
    final String textA;
    final String textB;
    final int intA;
    final int intB;
    final String textC;

    ComputeResultTask(CMyFormDlg dlg, StringHolder qc1, ControlView ju1, int i1, int i2, int i3, int i4, String s, String s1, int i5, int i6, String s2) {
        this.dialog = dlg;
        this.resultHolder = qc1;
        this.target = ju1;
        this.a1 = i1;
        this.a2 = i2;
        this.a3 = i3;
        this.a4 = i4;
        this.textA = s;
        this.textB = s1;
        this.intA = i5;
        this.intB = i6;
        this.textC = s2;
    }

    @Override
    public void execute() {
        this.resultHolder.value = this.target.drawPicture(this.a1, this.a2, this.a3, this.a4,
                Utils.toInt(this.textA), this.textB, this.intA, this.intB, Utils.parseColor(this.textC));
    }
}
