/*
 * Holds an action's code, text and callback record; copy duplicates the three field references.
 */
package com.milerel.kclientlibv40;

public class ActionParams {
    int code;
    String text;
    DataRecord callback;

    ActionParams copy() {
        ActionParams p = new ActionParams();
        p.code = this.code;
        p.text = this.text;
        p.callback = this.callback;
        return p;
    }
}
