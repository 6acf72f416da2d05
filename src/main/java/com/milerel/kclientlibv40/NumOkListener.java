/*
 * OK button of the numeric entry activity. Unless m_inteiro is set, the text is parsed to a double
 * and reformatted with width 19 and m_maxDecimais decimals, defaulting to 0. The field text then
 * goes back as m_valor with RESULT_OK.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class NumOkListener implements View.OnClickListener {

    final CTeclNum dlg;

    NumOkListener(CTeclNum dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        Intent i = dlg.getIntent();
        if (! i.getBooleanExtra("m_inteiro", false))
            dlg.valueField.setText(Utils.
                formatNumber(Utils.toDouble(dlg.valueField.getText().
                    toString()), 19, i.getIntExtra(
                        "m_maxDecimais", 0),
                        false));
        i.putExtra("m_valor", dlg.valueField.getText().toString());
        dlg.setResult(Activity.RESULT_OK, i);
        dlg.finish();
    }
}
