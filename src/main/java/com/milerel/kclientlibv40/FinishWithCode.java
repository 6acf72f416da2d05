/*
 * Ends the activity with resultCode and an intent reporting zero result values, after clearing
 * busy and state, removing any pending finishTask from uiHandler and cancelling the idle timeout.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;

class FinishWithCode implements Task {
    final ActionRunner host;
    final int resultCode;

    FinishWithCode(ActionRunner host, int code) {
        this.host = host;
        this.resultCode = code;
    }

    @Override
    public void execute() {
        host.setBusy(false);
        host.setState(0);

        Intent data = new Intent();
        data.putExtra("RESULT_COUNT", 0);

        if (host.activity.finishTask != null) {
            host.activity.uiHandler.removeCallbacks(host.activity.finishTask);
            host.activity.finishTask = null;
        }

        host.activity.setResult(resultCode, data);
        // destroyed is set before finish, so code that checks it, such as LoadFallbackTask between
        // its two runs, stops.
        host.activity.destroyed = true;

        host.activity.cancelIdleTimeout();
        host.activity.finish();
    }
}
