/*
 * Reapplies a fixed set of system UI visibility flags to the view whenever the system reports a
 * visibility change. The stored flags override whatever the system changed, and the reported value
 * is ignored.
 */
package com.milerel.kclientlibv40;

import android.view.View;

class UiVisibilityListener implements android.view.View.OnSystemUiVisibilityChangeListener {
    final CMyFormDlg dialog;
    final View view;
    final int visibilityFlags;

    UiVisibilityListener(CMyFormDlg dlg, View view, int flags) {
        this.dialog = dlg;
        this.view = view;
        this.visibilityFlags = flags;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        this.view.setSystemUiVisibility(this.visibilityFlags);
    }
}
