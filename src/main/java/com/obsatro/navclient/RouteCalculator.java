package com.obsatro.navclient;

import com.obsatro.navclient.protocol.ApiRequestType;
import com.obsatro.navclient.protocol.ApiType;

/**
 * ONESHOT: each call gets a new request id. Destination comes first in the parameter order.
 */
public interface RouteCalculator {
    /**
     * Calculate a route.
     * @param routeRequest the route request.
     * @param destination the location of the destination.
     */
    @ApiType(type = ApiRequestType.ONESHOT)
    void calculateRoute(GeoPoint destination, RouteRequest routeRequest);
}
