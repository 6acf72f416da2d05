/*
 * OK button of the text entry activity: copies the field text, unchanged, into the launching
 * intent as m_texto, returns RESULT_OK and closes.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TeclOkListener implements View.OnClickListener {

    final CTeclAlNum dlg;

    TeclOkListener(CTeclAlNum dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        Intent i = dlg.getIntent();
        i.putExtra("m_texto", dlg.textField.getText().toString());
        dlg.setResult(Activity.RESULT_OK, i);
        dlg.finish();
    }
}
