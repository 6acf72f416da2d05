/*
 * Cancel button of the numeric entry activity: returns RESULT_CANCELED with the launching intent,
 * then closes.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.view.View;

class NumCancelListener implements View.OnClickListener {

    final CTeclNum dlg;

    NumCancelListener(CTeclNum dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.setResult(Activity.RESULT_CANCELED, dlg.getIntent());
        dlg.finish();
    }
}
