package com.milerel.kclientlibv40;

class SaveFileWithStoreTask implements Task {
    final CMyFormDlg dialog;
    final ControlView store;
    final String filePath;
    final int saveMode;
    final DataCursor saveStatus;
    final BondResult doneFlag;

    SaveFileWithStoreTask(CMyFormDlg dlg, ControlView ju1, String s, int i, DataCursor qt1, BondResult e1) {
        this.dialog = dlg;
        this.store = ju1;
        this.filePath = s;
        this.saveMode = i;
        this.saveStatus = qt1;
        this.doneFlag = e1;
    }

    @Override
    public void execute() {
        try {
            this.store.saveToFile(Utils.resolvePath(this.filePath), this.saveMode);
        } catch (Exception e) {
            this.saveStatus.errorCode = -1;
            this.saveStatus.message = "Error saving file!\r\n" + e.getMessage();
            this.saveStatus.location = "1.138";
            this.doneFlag.value = false;
        }
    }
}
