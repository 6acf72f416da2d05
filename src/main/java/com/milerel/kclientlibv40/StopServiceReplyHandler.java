package com.milerel.kclientlibv40;

/**
 * Keeps its action, so a reply can reach that action's fields.
 */
class StopServiceReplyHandler implements com.obsatro.a.j {
    final StopServiceAction parent;

    StopServiceReplyHandler(StopServiceAction parent) {
        this.parent = parent;
    }
}
