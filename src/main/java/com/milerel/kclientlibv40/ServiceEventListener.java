/*
 * Implements NavAppListener and keeps the host runner it was built for.
 */
package com.milerel.kclientlibv40;

class ServiceEventListener implements com.obsatro.navclient.NavAppListener {
    final ActionRunner host;

    ServiceEventListener(ActionRunner host) {
        this.host = host;
    }
}
