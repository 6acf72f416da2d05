package com.milerel.kclientlibv40;

import android.app.Activity;
import android.text.ClipboardManager;

/**
 * Pastes the clipboard text into the target resolved from params.
 */
class PasteFromClipboardAction implements Task {
    final ActionRunner host;
    final ActionParams params;

    PasteFromClipboardAction(ActionRunner host, ActionParams params) {
        this.host = host;
        this.params = params;
    }

    @Override
    public void execute() {
        String resolvedTarget = host.keyOf(params);

        ClipboardManager clipMgr = (ClipboardManager) host.activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // Without the service, error 1.1108 is reported and nothing is pasted.
        if (clipMgr == null) {
            CDadosCarregados.sendError(host.replyFor(params), -1, "Error retrieving clipboard manager service!", "1.1108", params.code);
            return;
        }

        CharSequence clipData = clipMgr.getText();
        // An empty clipboard pastes an empty string, never null.
        String pasteText = (clipData != null ? clipData.toString() : "");

        host.activity.pasteText(resolvedTarget, pasteText, true, true, host.mapperFor(params));
    }
}
