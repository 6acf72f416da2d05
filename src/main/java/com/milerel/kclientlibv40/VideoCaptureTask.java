/*
 * Launches the platform's video capture activity with request code 8 and asks for output to the
 * given file. A quality value of 3 maps to extra value 0 and any other value maps to 1. The
 * duration limit text is converted to an int before it is passed.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

class VideoCaptureTask implements Task {
    final CMyFormDlg dialog;
    final String quality;
    final String durationLimit;
    final File outputFile;

    /**
     * The constructor takes the limit before the quality, the reverse of the field order, so
     * callers must pass them in that order.
     */
    VideoCaptureTask(CMyFormDlg dlg, String limit, String videoQuality, File file) {
        this.dialog = dlg;
        this.quality = videoQuality;
        this.durationLimit = limit;
        this.outputFile = file;
    }

    @Override
    public void execute() {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        if (Utils.toInt(this.quality) == 3) {
            intent.putExtra("android.intent.extra.videoQuality", 0);
        } else {
            intent.putExtra("android.intent.extra.videoQuality", 1);
        }
        intent.putExtra("android.intent.extra.durationLimit", Utils.toInt(this.durationLimit));
        intent.putExtra("output", Uri.fromFile(this.outputFile));
        this.dialog.startActivityForResult(intent, 8);
    }
}
