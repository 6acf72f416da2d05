/*
 * Resolves the item's target text, formats its value and converts it to an int: 1 shows the soft
 * keyboard for the focused view, and anything else hides it from that view's window. Any exception
 * from the input method calls is reported as error 1.767 with the params' code; otherwise success
 * is reported.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

class HideShowKeyboardAction implements Task {
    final ActionRunner host;
    final ActionParams params;

    HideShowKeyboardAction(ActionRunner host, ActionParams params) {
        this.host = host;
        this.params = params;
    }

    @Override
    public void execute() {
        String resolvedTarget = host.activity.getItemText(params);
        String rawValue = host.activity.formatValue(resolvedTarget, host.activity.getItemData(params));
        // Only exactly 1 shows; for example 0 or 2 both take the hide branch.
        int showFlag = Utils.toInt(rawValue);

        InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            if (showFlag == 1) {
                imm.showSoftInput(host.activity.getCurrentFocus(), 0);
            } else {
                // A null focused view throws here inside the try, so it ends in the error report
                // rather than escaping.
                imm.hideSoftInputFromWindow(host.activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error " + (showFlag == 1 ? "showing" : "hidding") + " the software based input panel!\r\n" + ex.getMessage(), "1.767", params.code);
            return;
        }

        CDadosCarregados.reportSuccess(host.activity.getItemStyle(params));
    }
}
