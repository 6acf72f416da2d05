package com.milerel.kclientlibv40;

/**
 * Orientation values are relative to the display's shape: 1 or any unknown value means the natural
 * orientation, 2 rotated, 3 natural reversed, 4 rotated reversed.
 */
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
        int orientation = Utils.toInt(rawValue);

        host.activity.getWindowManager().getDefaultDisplay();

        // Taller-than-wide display: 2 maps to landscape (0), 3 to reverse portrait (9), 4 to
        // reverse landscape (8), anything else to portrait (1).
        if (CDadosCarregados.screenWidth < CDadosCarregados.screenHeight) {
            if (orientation == 2) {
                host.activity.setRequestedOrientation(0);
            } else if (orientation == 3) {
                host.activity.setRequestedOrientation(9);
            } else if (orientation == 4) {
                host.activity.setRequestedOrientation(8);
            } else {
                host.activity.setRequestedOrientation(1);
            }
            return;
        }

        // Wide display, mapping swapped: 2 maps to portrait (1), 3 to reverse landscape (8), 4 to
        // reverse portrait (9), anything else to landscape (0).
        if (orientation == 2) {
            host.activity.setRequestedOrientation(1);
        } else if (orientation == 3) {
            host.activity.setRequestedOrientation(8);
        } else if (orientation == 4) {
            host.activity.setRequestedOrientation(9);
        } else {
            host.activity.setRequestedOrientation(0);
        }
    }
}
