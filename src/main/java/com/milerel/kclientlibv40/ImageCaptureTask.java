package com.milerel.kclientlibv40;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Starts the camera app to take a photo into outputFile. The result arrives in
 * CMyFormDlg.onActivityResult under request code 8, which sets mediaCaptureState for the waiting
 * action, as for a video.
 */
class ImageCaptureTask implements Task {
    final CMyFormDlg dialog;
    final File outputFile;

    ImageCaptureTask(CMyFormDlg dlg, File file) {
        this.dialog = dlg;
        this.outputFile = file;
    }

    @Override
    public void execute() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(this.outputFile));
        this.dialog.startActivityForResult(intent, 8);
    }
}
