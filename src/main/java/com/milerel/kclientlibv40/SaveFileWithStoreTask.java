/*
 * Saves the drawing control's picture to the resolved path in the given image type. Success leaves
 * the status and done flag unchanged, so the caller has to preset them. Any exception sets error
 * code -1, stores the exception message with a location code, and clears the flag.
 */
package com.milerel.kclientlibv40;

class SaveFileWithStoreTask implements Task {
    final CMyFormDlg dialog;
    final ControlView drawControl;
    final String filePath;
    final int saveMode;
    final DataCursor saveStatus;
    final BondResult doneFlag;

    SaveFileWithStoreTask(CMyFormDlg dlg, ControlView drawControl, String filePath, int imageType, DataCursor status, BondResult result) {
        this.dialog = dlg;
        this.drawControl = drawControl;
        this.filePath = filePath;
        this.saveMode = imageType;
        this.saveStatus = status;
        this.doneFlag = result;
    }

    @Override
    public void execute() {
        try {
            this.drawControl.saveToFile(Utils.resolvePath(this.filePath), this.saveMode);
        } catch (Exception e) {
            this.saveStatus.errorCode = -1;
            this.saveStatus.message = "Error saving file!\r\n" + e.getMessage();
            this.saveStatus.location = "1.138";
            this.doneFlag.value = false;
        }
    }
}
