/*
 * Empty interface that only extends the ApiMarker marker and adds no methods.
 */
package com.obsatro.navclient;

import com.obsatro.navclient.protocol.ApiMarker;

public interface NavAppMessage extends ApiMarker {

}
