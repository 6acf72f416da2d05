/*
 * Cancel button of the text entry activity: returns RESULT_CANCELED with the launching intent,
 * then closes.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.view.View;

class TeclCancelListener implements View.OnClickListener {

    final CTeclAlNum dlg;

    TeclCancelListener(CTeclAlNum dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.setResult(Activity.RESULT_CANCELED, dlg.getIntent());
        dlg.finish();
    }
}
