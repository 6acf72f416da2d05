/*
 * Lets the keyboard's Done action confirm the numeric entry, doing the same steps as the OK
 * button: optionally reformat the text, store it as m_valor in the launching intent, return
 * RESULT_OK and close.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NumEditorActionListener implements TextView.OnEditorActionListener {

    final CTeclNum dlg;

    NumEditorActionListener(CTeclNum dlg) {
        this.dlg = dlg;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Intent i = dlg.getIntent();
            // When m_inteiro is absent or false, the typed text is parsed to a double and written
            // back through Utils.formatNumber with width 19 and the m_maxDecimais extra, which is
            // 0 when absent.
            if (! i.getBooleanExtra("m_inteiro", false))
                dlg.valueField.setText(Utils.
                    formatNumber(Utils.toDouble(dlg.valueField.getText().toString()),
                        19,
                        i.getIntExtra("m_maxDecimais", 0),
                            false));
            i.putExtra("m_valor", dlg.valueField.getText().toString());
            dlg.setResult(Activity.RESULT_OK, i);
            dlg.finish();
            // Only Done is consumed; any other action returns false so the default editor handling
            // still runs.
            handled = true;
        }
        return handled;
    }

}
