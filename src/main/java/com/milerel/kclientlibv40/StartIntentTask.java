package com.milerel.kclientlibv40;

import android.content.Intent;
import android.content.pm.PackageManager;

class StartIntentTask implements Task {
    final CMyFormDlg dialog;
    final int requestCode;
    final Intent intent;
    final String action;
    final String category;
    final String extra;
    final String packageName;
    final ActionParams errorInfo;
    final BondResult errorFlag;

    StartIntentTask(CMyFormDlg dlg, int i1, Intent intent1, String s, String s1, String s2, String s3, ActionParams b_, BondResult e1) {
        this.dialog = dlg;
        this.requestCode = i1;
        this.intent = intent1;
        this.action = s;
        this.category = s1;
        this.extra = s2;
        this.packageName = s3;
        this.errorInfo = b_;
        this.errorFlag = e1;
    }

    @Override
    public void execute() {
        try {
            if (this.requestCode == 3) {
                this.dialog.sendBroadcast(this.intent);
            } else if (this.requestCode == 1) {
                this.dialog.startActivityForResult(this.intent, 10);
            } else {
                this.dialog.startActivity(this.intent);
            }
            return;
        } catch (Exception e) {
            if (this.action.equals("") && this.category.equals("") && this.extra.equals("")) {
                try {
                    PackageManager pm = this.dialog.getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(this.packageName);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (this.requestCode == 3) {
                            this.dialog.sendBroadcast(launchIntent);
                        } else if (this.requestCode == 1) {
                            this.dialog.startActivityForResult(launchIntent, 10);
                        } else {
                            this.dialog.startActivity(launchIntent);
                        }
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
            CDadosCarregados.reportError(this.dialog.getItemStyle(this.errorInfo), -4, e.toString(), "1.147", this.errorInfo.code);
            this.errorFlag.value = true;
            CDadosCarregados.errorRaised = true;
        }
    }
}
