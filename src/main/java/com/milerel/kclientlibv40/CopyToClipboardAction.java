/*
 * Puts text on the system clipboard through the android.text ClipboardManager; if the service
 * lookup returns null, it reports error 1.1101 with the params' style and code instead.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.text.ClipboardManager;

class CopyToClipboardAction implements Task {
    final ActionRunner host;
    final ActionParams params;
    final String text;

    CopyToClipboardAction(ActionRunner host, ActionParams params, String text) {
        this.host = host;
        this.params = params;
        this.text = text;
    }

    @Override
    public void execute() {
        ClipboardManager clipMgr = (ClipboardManager) host.activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // Returning after the error report keeps setText from being called on a null manager.
        if (clipMgr == null) {
            CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error retrieving clipboard manager service!", "1.1101", params.code);
            return;
        }
        clipMgr.setText(text);
    }
}
