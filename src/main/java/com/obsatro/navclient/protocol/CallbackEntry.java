/*
 * Pairs a listener with its request type in the callback registry. The constructor rejects a null
 * type or a null listener with ApiException, so dispatch can read both without checks.
 */
package com.obsatro.navclient.protocol;

import com.obsatro.navui.api.ApiException;

class CallbackEntry {
    final ApiRequestType type;
    final Object       listener;

    public CallbackEntry(ApiRequestType type, Object listener) {
        super();

        if (type == null) {
            throw new ApiException("Callback must have a type");
        }
        if (listener == null) {
            throw new ApiException("Callback must have a callback");
        }

        this.type = type;
        this.listener = listener;
    }

}
