/*
 * ONESHOT always takes a new request id; REGISTER and UNREGISTER reuse the listener's existing id.
 */
package com.obsatro.navclient.protocol;

public enum ApiRequestType {
    ONESHOT,
    REGISTER,
    UNREGISTER;
}
