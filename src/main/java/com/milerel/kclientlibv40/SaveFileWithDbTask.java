package com.milerel.kclientlibv40;

class SaveFileWithDbTask implements Task {
    final CMyFormDlg dialog;
    final GraphElement database;
    final String filePath;
    final int saveMode;
    final DataCursor saveStatus;
    final BondResult doneFlag;

    SaveFileWithDbTask(CMyFormDlg dlg, GraphElement db1, String s, int i, DataCursor qt1, BondResult e1) {
        this.dialog = dlg;
        this.database = db1;
        this.filePath = s;
        this.saveMode = i;
        this.saveStatus = qt1;
        this.doneFlag = e1;
    }

    @Override
    public void execute() {
        try {
            this.database.exportImage(Utils.resolvePath(this.filePath), this.saveMode);
        } catch (Exception e) {
            this.saveStatus.errorCode = -1;
            this.saveStatus.message = "Error saving file!\r\n" + e.getMessage();
            this.saveStatus.location = "1.2025";
            this.doneFlag.value = false;
        }
    }
}
