/*
 * Lets the keyboard's Done action confirm text entry. The field text goes into the launching
 * intent as m_texto, which is returned with RESULT_OK before closing. Other actions return false
 * so default handling continues.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TeclEditorActionListener implements TextView.OnEditorActionListener {

    final CTeclAlNum dlg;

    TeclEditorActionListener(CTeclAlNum dlg) {
        this.dlg = dlg;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Intent i = dlg.getIntent();
            i.putExtra("m_texto", dlg.textField.getText().toString());
            dlg.setResult(Activity.RESULT_OK, i);
            dlg.finish();
            handled = true;
        }
        return handled;
    }
}
