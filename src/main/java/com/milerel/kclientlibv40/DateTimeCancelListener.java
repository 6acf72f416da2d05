/*
 * Cancel button of the date/time activity: returns RESULT_CANCELED with the unchanged launching
 * intent, then closes.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.view.View;

class DateTimeCancelListener implements View.OnClickListener {

    final CTeclDateTime dlg;

    DateTimeCancelListener(CTeclDateTime dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.setResult(Activity.RESULT_CANCELED, dlg.getIntent());
        dlg.finish();
    }
}
