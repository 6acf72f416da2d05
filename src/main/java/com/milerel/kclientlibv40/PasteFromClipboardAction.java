/*
 * Reads the clipboard text and writes it into the field named by the item's resolved target
 * through setFieldValue, with both flags true. A null clipboard service is reported as error
 * 1.1108, and nothing is written.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.text.ClipboardManager;

class PasteFromClipboardAction implements Task {
    final ActionRunner host;
    final ActionParams params;

    PasteFromClipboardAction(ActionRunner host, ActionParams params) {
        this.host = host;
        this.params = params;
    }

    @Override
    public void execute() {
        String resolvedTarget = host.activity.getItemText(params);

        ClipboardManager clipMgr = (ClipboardManager) host.activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipMgr == null) {
            CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error retrieving clipboard manager service!", "1.1108", params.code);
            return;
        }

        CharSequence clipData = clipMgr.getText();
        // An empty clipboard gives null from getText, which becomes an empty string, so the field
        // receives "" instead of null.
        String pasteText = (clipData != null ? clipData.toString() : "");

        host.activity.setFieldValue(resolvedTarget, pasteText, true, true, host.activity.getItemData(params));
    }
}
