/*
 * Launches a prepared Intent from the dialog in one of three ways chosen by launchMode: 3
 * broadcasts it, 1 starts it for a result with request code 10, and any other value starts it
 * plainly. If that throws and the call carried no data, MIME type or extras, the action string is
 * tried as a package name, and that package's launch intent is sent the same way. When both fail,
 * error -4 is reported for the action and the error flags are raised.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;
import android.content.pm.PackageManager;

class StartIntentTask implements Task {
    final CMyFormDlg dialog;
    final int launchMode;
    final Intent intent;
    final String data;
    final String mimeType;
    final String extras;
    final String action;
    final ActionParams errorInfo;
    final BondResult errorFlag;

    StartIntentTask(CMyFormDlg dlg, int launchMode, Intent intent, String data, String mimeType, String extras, String action, ActionParams errorInfo, BondResult errorFlag) {
        this.dialog = dlg;
        this.launchMode = launchMode;
        this.intent = intent;
        this.data = data;
        this.mimeType = mimeType;
        this.extras = extras;
        this.action = action;
        this.errorInfo = errorInfo;
        this.errorFlag = errorFlag;
    }

    @Override
    public void execute() {
        try {
            if (this.launchMode == 3) {
                this.dialog.sendBroadcast(this.intent);
            } else if (this.launchMode == 1) {
                this.dialog.startActivityForResult(this.intent, 10);
            } else {
                this.dialog.startActivity(this.intent);
            }
            return;
        } catch (Exception e) {
            if (this.data.equals("") && this.mimeType.equals("") && this.extras.equals("")) {
                try {
                    PackageManager pm = this.dialog.getPackageManager();
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity, and in that case the error below is reported.
                    Intent launchIntent = pm.getLaunchIntentForPackage(this.action);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (this.launchMode == 3) {
                            this.dialog.sendBroadcast(launchIntent);
                        } else if (this.launchMode == 1) {
                            this.dialog.startActivityForResult(launchIntent, 10);
                        } else {
                            this.dialog.startActivity(launchIntent);
                        }
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
            // Reached when the fallback fails or finds no launch intent. The original exception's
            // text is reported, and the global errorRaised is set as well as the per-action flag.
            CDadosCarregados.reportError(this.dialog.getItemStyle(this.errorInfo), -4, e.toString(), "1.147", this.errorInfo.code);
            this.errorFlag.value = true;
            CDadosCarregados.errorRaised = true;
        }
    }
}
