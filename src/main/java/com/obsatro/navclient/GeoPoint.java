package com.obsatro.navclient;

import com.obsatro.navclient.protocol.ApiMarker;

/**
 * ApiMarker tags it as a structure used within the API.
 */
public interface GeoPoint extends ApiMarker {
    /**
     * @return the latitude
     */
    double getLatitude();

    /**
     * @return the longitude
     */
    double getLongitude();
}
