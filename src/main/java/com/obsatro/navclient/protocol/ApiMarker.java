package com.obsatro.navclient.protocol;

/**
 * Marker interface for structures used within the API.
 */
public interface ApiMarker {
}
