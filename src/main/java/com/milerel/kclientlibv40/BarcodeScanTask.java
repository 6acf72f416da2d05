/*
 * Starts a barcode scan for a form dialog. It builds an Intent for either an external scanner app
 * or the bundled CaptureActivity, adds the scan options, and launches it with request code 11 so
 * the dialog's result handler receives the scan. If launching throws, it reports error -915 for
 * the calling action, sets the shared error flag and sets the global scan status to -1.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.client.android.CaptureActivity;

class BarcodeScanTask implements Task {
    final CMyFormDlg dialog;
    final ActionParams context;
    /**
     * Shared with the caller and set to true only when the scan could not be started.
     */
    final BondResult errorFlag;

    BarcodeScanTask(CMyFormDlg dlg, ActionParams context, BondResult errorFlag) {
        this.dialog = dlg;
        this.context = context;
        this.errorFlag = errorFlag;
    }

    @Override
    public void execute() {
        try {
            Intent intent;
            // The project's ZXING_MODE: 2 the Barcode Scanner app, 3 the app when it is installed, else
            // the scanner inside (runScan reaches this task only when no scanner is connected).
            if (CDadosCarregados.zxingMode == 2) {
                intent = new Intent("com.google.zxing.client.android.SCAN");
            } else if (CDadosCarregados.zxingMode == 3) {
                try {
                    PackageManager pm = this.dialog.getPackageManager();
                    // Throws when the scanner package is not installed, which sends control into
                    // the catch and falls back to the built-in activity.
                    pm.getApplicationInfo("com.google.zxing.client.android", 0);
                    intent = new Intent("com.google.zxing.client.android.SCAN");
                } catch (Exception e) {
                    intent = new Intent("com.google.zxing.client.android.KSCAN");
                    intent.setClass(this.dialog, CaptureActivity.class);
                }
            } else {
                intent = new Intent("com.google.zxing.client.android.KSCAN");
                intent.setClass(this.dialog, CaptureActivity.class);
            }
            intent.putExtra("SCAN_FORMATS", CDadosCarregados.barcodeFormats);
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
            intent.putExtra("ASSUME_GS1", true);
            // Request code 11 separates this result from the dialog's other results, such as 8 for
            // video capture and 10 for intents started for a result.
            this.dialog.startActivityForResult(intent, 11);
        } catch (Exception e) {
            CDadosCarregados.reportError(this.dialog.getItemStyle(this.context), -915,
                    "Error starting intent!\r\n" + e.toString(), "1.1828", this.context.code);
            this.errorFlag.value = true;
            CDadosCarregados.scanStatus = -1;
        }
    }
}
