/*
 * OK button of the date/time activity: writes the picked values as digit strings into the
 * launching intent, returns it with RESULT_OK and closes. Only the pickers that exist add their
 * extra, so a date-only or time-only screen returns just one of m_dateVal and m_timeVal.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class DateTimeOkListener implements View.OnClickListener {

    final CTeclDateTime dlg;

    DateTimeOkListener(CTeclDateTime dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        Intent i = dlg.getIntent();
        // DatePicker months are zero-based, so 1 is added to put them in 1 to 12, and the year,
        // month and day are joined with no separators.
        if (dlg.datePicker != null)
            i.putExtra("m_dateVal",
                       Utils.padNumber(dlg.datePicker.getYear(), 4) +
                       Utils.padNumber(dlg.datePicker.getMonth() + 1, 2) +
                       Utils.padNumber(dlg.datePicker.getDayOfMonth(), 2));
        // The time string always ends in "00" because no seconds are read from the picker.
        if (dlg.timePicker != null)
            i.putExtra("m_timeVal",
                       Utils.padNumber(dlg.timePicker.getCurrentHour().
                          intValue(), 2) +
                       Utils.padNumber(dlg.timePicker.getCurrentMinute().
                          intValue(), 2) +
                       "00");
        dlg.setResult(Activity.RESULT_OK, i);
        dlg.finish();
    }
}
