/*
 * Clear button of the text entry activity: empties the text field and returns focus to it.
 */
package com.milerel.kclientlibv40;

import android.view.View;

class TeclClearListener implements View.OnClickListener {

    final CTeclAlNum dlg;

    TeclClearListener(CTeclAlNum dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.textField.setText("");
        dlg.textField.requestFocus();
    }
}
