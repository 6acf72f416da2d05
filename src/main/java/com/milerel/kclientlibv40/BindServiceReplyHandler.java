package com.milerel.kclientlibv40;

/**
 * Keeps its action, so a reply can reach that action's fields.
 */
class BindServiceReplyHandler implements com.obsatro.a.j {
    final BindServiceAction parent;

    BindServiceReplyHandler(BindServiceAction parent) {
        this.parent = parent;
    }
}
