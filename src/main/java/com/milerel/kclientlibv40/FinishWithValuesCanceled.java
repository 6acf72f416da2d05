/*
 * Ends the activity with RESULT_CANCELED and resultCount values: the value array and its is-string
 * flags go into the intent only for a positive count, so a count of 0 sends just RESULT_COUNT.
 * Busy and state are cleared, any pending finishTask is removed from uiHandler, destroyed is set
 * and the idle timeout cancelled before finish runs.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;

class FinishWithValuesCanceled implements Task {
    final ActionRunner host;
    final int resultCount;
    final String[] resultValues;
    final boolean[] resultIsString;

    FinishWithValuesCanceled(ActionRunner host, int count, String[] values, boolean[] isString) {
        this.host = host;
        this.resultCount = count;
        this.resultValues = values;
        this.resultIsString = isString;
    }

    @Override
    public void execute() {
        host.setBusy(false);
        host.setState(0);

        Intent data = new Intent();
        data.putExtra("RESULT_COUNT", resultCount);
        // Example: count 2 with values {"a","5"} and flags {true,false} adds both arrays; a count
        // of 0 or below leaves them out even when they are non-null.
        if (resultCount > 0) {
            data.putExtra("RESULT_VALUES", resultValues);
            data.putExtra("RESULT_IS_STRING", resultIsString);
        }

        if (host.activity.finishTask != null) {
            host.activity.uiHandler.removeCallbacks(host.activity.finishTask);
            host.activity.finishTask = null;
        }

        host.activity.setResult(Activity.RESULT_CANCELED, data);
        host.activity.destroyed = true;

        host.activity.cancelIdleTimeout();
        host.activity.finish();
    }
}
