package com.obsatro.navclient;

/**
 * ClientInvocationHandler names a proxy after the first accessor return type here that the proxy
 * implements, so each proxied API interface needs an accessor.
 */
public interface NavAppClient {
    /**
     * @param latitude
     *            The latitude.
     * @param longitude
     *            The longitude.
     * @return the GeoPoint.
     */
    GeoPoint createGeoPoint(double latitude, double longitude);

    /**
     * Provides access to the RouteCalculator.
     * @return the RouteCalculator
     */
    RouteCalculator getRouteCalculator();

    /**
     * Provides access to the NavAppCommands.
     * @return the NavAppCommands
     */
    NavAppCommands getCommands();

    /**
     * Provides access to the RequestSender.
     * @return the RequestSender
     */
    RequestSender getRequestSender();

    void disconnect();
}
