/*
 * Exports the chart element as an image to the resolved file path in the given image type. On any
 * exception it fills the shared status with error -1, a message and a location code, and clears
 * the done flag. On success neither object is touched, so the caller's preset values stand.
 */
package com.milerel.kclientlibv40;

class SaveFileWithDbTask implements Task {
    final CMyFormDlg dialog;
    final GraphElement chart;
    final String filePath;
    final int saveMode;
    final DataCursor saveStatus;
    final BondResult doneFlag;

    SaveFileWithDbTask(CMyFormDlg dlg, GraphElement chart, String filePath, int imageType, DataCursor status, BondResult result) {
        this.dialog = dlg;
        this.chart = chart;
        this.filePath = filePath;
        this.saveMode = imageType;
        this.saveStatus = status;
        this.doneFlag = result;
    }

    @Override
    public void execute() {
        try {
            this.chart.exportImage(Utils.resolvePath(this.filePath), this.saveMode);
        } catch (Exception e) {
            this.saveStatus.errorCode = -1;
            this.saveStatus.message = "Error saving file!\r\n" + e.getMessage();
            this.saveStatus.location = "1.2025";
            this.doneFlag.value = false;
        }
    }
}
