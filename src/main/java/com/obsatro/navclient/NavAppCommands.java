package com.obsatro.navclient;

import com.obsatro.navclient.protocol.ApiRequestType;
import com.obsatro.navclient.protocol.ApiType;

/**
 * Both methods are ONESHOT, so calling setListener again with the same listener adds another entry
 * in ClientCallbackRegistry rather than reusing one.
 */
public interface NavAppCommands {

    /**
     * @param destination the location coordinates.
     * @param locationName the name of the location.
     * @param data additional request data.
     */
    @ApiType(type = ApiRequestType.ONESHOT)
    void navigateTo(GeoPoint destination, String locationName,
            NavAppData data);

    /**
     * Sets the notification listener.
     * @param listener the listener.
     */
    @ApiType(type = ApiRequestType.ONESHOT)
    void setListener(NavAppNotification listener);
}
