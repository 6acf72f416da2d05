/*
 * Ends the activity with result code 10 and resultCount values, the same steps as
 * FinishWithValuesOk: busy and state cleared, any pending finishTask removed, destroyed set, idle
 * timeout cancelled, then finish.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;

class FinishWithValuesCopy implements Task {
    final ActionRunner host;
    final int resultCount;
    final String[] resultValues;
    final boolean[] resultIsString;

    FinishWithValuesCopy(ActionRunner host, int count, String[] values, boolean[] isString) {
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
        // Example: count 0 sends only RESULT_COUNT 0; count 3 also sends the three values and
        // their is-string flags.
        if (resultCount > 0) {
            data.putExtra("RESULT_VALUES", resultValues);
            data.putExtra("RESULT_IS_STRING", resultIsString);
        }

        if (host.activity.finishTask != null) {
            host.activity.uiHandler.removeCallbacks(host.activity.finishTask);
            host.activity.finishTask = null;
        }

        host.activity.setResult(10, data);
        host.activity.destroyed = true;

        host.activity.cancelIdleTimeout();
        host.activity.finish();
    }
}
