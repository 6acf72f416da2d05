/*
 * Turns the item's formatted value into an int and requests a screen orientation from it. Codes
 * are read against the device's natural shape, taken from the stored screen width and height: 2
 * turns the display a quarter away from that shape, 3 reverses the natural orientation, 4 reverses
 * the turned one, and any other value keeps the natural orientation.
 */
package com.milerel.kclientlibv40;

import android.content.pm.ActivityInfo;

class SetOrientationAction implements Task {
    final ActionRunner host;
    final ActionParams params;

    SetOrientationAction(ActionRunner host, ActionParams params) {
        this.host = host;
        this.params = params;
    }

    @Override
    public void execute() {
        String resolvedTarget = host.activity.getItemText(params);
        String rawValue = host.activity.formatValue(resolvedTarget, host.activity.getItemData(params));
        // Example: with screenWidth 480 and screenHeight 800, value "4" requests reverse
        // landscape; with 800 by 480 it requests reverse portrait. Equal width and height take the
        // wide branch.
        int orientation = Utils.toInt(rawValue);

        host.activity.getWindowManager().getDefaultDisplay();

        // Taller-than-wide display: 2 maps to landscape, 3 to reverse portrait, 4 to reverse
        // landscape, anything else to portrait.
        if (CDadosCarregados.screenWidth < CDadosCarregados.screenHeight) {
            if (orientation == 2) {
                host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == 3) {
                host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (orientation == 4) {
                host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Returning here keeps the wide mapping below from overriding the request.
            return;
        }

        // Wide display, mapping swapped: 2 maps to portrait, 3 to reverse landscape, 4 to reverse
        // portrait, anything else to landscape.
        if (orientation == 2) {
            host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 3) {
            host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation == 4) {
            host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
