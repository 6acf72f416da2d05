package com.milerel.kclientlibv40;

/**
 * Keeps its action, so a reply can reach that action's fields.
 */
class StartServiceReplyHandler implements com.obsatro.a.j {
    final StartServiceAction parent;

    StartServiceReplyHandler(StartServiceAction parent) {
        this.parent = parent;
    }
}
