/*
 * Clear button of the numeric entry activity: empties the value field and puts focus back in it.
 */
package com.milerel.kclientlibv40;

import android.view.View;

class NumClearListener implements View.OnClickListener {

    final CTeclNum dlg;

    NumClearListener(CTeclNum dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.valueField.setText("");
        dlg.valueField.requestFocus();
    }
}
