package com.milerel.kclientlibv40;

import android.content.Intent;

/**
 * Finishes with the given code and a count of zero, so no value or type arrays are sent.
 */
class FinishWithCode implements Task {
    final ActionRunner host;
    final int resultCode;

    FinishWithCode(ActionRunner host, int code) {
        this.host = host;
        this.resultCode = code;
    }

    @Override
    public void execute() {
        host.clearBusy();
        host.setState(0);

        Intent data = new Intent();
        data.putExtra("RESULT_COUNT", 0);

        // Cancel any pending timeout so it cannot run after the finish.
        if (host.activity.timeoutTask != null) {
            host.activity.handler.removeCallbacks(host.activity.timeoutTask);
            host.activity.timeoutTask = null;
        }

        host.activity.setResult(resultCode, data);
        host.activity.resultSent = true;

        host.activity.cleanup();
        host.activity.finish();
    }
}
