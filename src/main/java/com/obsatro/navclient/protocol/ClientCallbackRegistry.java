package com.obsatro.navclient.protocol;

import android.annotation.SuppressLint;

import com.obsatro.navui.api.ApiException;
import com.obsatro.navui.api.log.ApiLog;

import com.obsatro.navclient.NavAppNotification;
import com.obsatro.navclient.RequestPayload;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ClientCallbackRegistry {

    /**
     * Static, so request ids are shared by every registry instance. 0 is never handed out.
     */
    private static int requestCounter;

    private Map<Integer, CallbackEntry> callbacks = new HashMap<Integer, CallbackEntry>();

    /**
     * Hands a reply to the listener registered under the request id. A oneshot entry is used up by
     * its reply; registered listeners stay until they are unregistered.
     * @return false when no listener is registered under the id.
     */
    boolean dispatch(int requestId, int status, String data) {
        CallbackEntry entry = callbacks.get(requestId);
        if (entry == null) {
            return false;
        }
        if (ApiRequestType.ONESHOT.equals(entry.type)) {
            callbacks.remove(requestId);
        }
        if (entry.listener instanceof RequestPayload) {
            ((RequestPayload) entry.listener).onReply(status, data);
        }
        if (entry.listener instanceof NavAppNotification) {
            ((NavAppNotification) entry.listener).onNotification(status, data);
        }
        return true;
    }

    /**
     * Drops every entry. Later REGISTER calls get new ids, and UNREGISTER of a previously
     * registered listener throws IllegalArgumentException.
     */
    void clear() {
        callbacks.clear();
    }

    /**
     * The general method for registering a callback for the specified service method.
     * 
     * @param apiType
     *            The type of API: one-shot, register, or unregister.
     * @param listener
     *            The actual listener to register or unregister.
     * @return the request identifier.
     */
    int register(ApiType apiType, Object listener) {
        // A null type fails every equals below and ends in ApiException.
        ApiRequestType type = apiType.type();
        if (ApiLog.verboseEnabled) ApiLog.verbose("ClientCallbackRegistry", "> registerCallback() type[" + type + "]");

        int requestId;
        if (ApiRequestType.ONESHOT.equals(type) || ApiRequestType.REGISTER.equals(type)
                || ApiRequestType.UNREGISTER.equals(type)) {
            if (ApiRequestType.ONESHOT.equals(type)) {
                // An oneshot request must always generates a new callback (and should not
                // use/overwrite an existing callback for this listener).
                requestId = nextRequestId();
                if (ApiLog.verboseEnabled) ApiLog.verbose("ClientCallbackRegistry", "  adding oneshot callback requestId[" + requestId + "]");
                callbacks.put(requestId, new CallbackEntry(type, listener));
            } else {
                // REGISTER or UNREGISTER needs to find already created callback
                final boolean unregister = ApiRequestType.UNREGISTER.equals(type);
                // 0 is the not-found sentinel, which is why nextRequestId skips it.
                requestId = 0;
                // Listeners match by identity, not equals. If one listener has several entries,
                // oneshot ones included, the first in map iteration order wins.
                for (Map.Entry<Integer, CallbackEntry> entry : callbacks.entrySet()) {
                    CallbackEntry callbackEntry = entry.getValue();
                    if (callbackEntry.listener == listener) {
                        requestId = entry.getKey();
                        if (ApiLog.verboseEnabled) ApiLog.verbose("ClientCallbackRegistry", "  found existing callback requestId[" + requestId
                                + "]");
                        break;
                    }
                }

                // When a match exists, REGISTER returns its id and keeps the entry unchanged,
                // while UNREGISTER removes it and returns the removed id.
                if (requestId == 0) {
                    // no callback found yet, need a new request id for registration
                    if (unregister) {
                        throw new IllegalArgumentException(
                                "Trying to unregister Listener that hasn't been registered");
                    }

                    // new registration
                    requestId = nextRequestId();
                    if (ApiLog.verboseEnabled) ApiLog.verbose("ClientCallbackRegistry", "  adding callback for REGISTER requestId["
                            + requestId + "]");
                    callbacks.put(requestId, new CallbackEntry(type, listener));

                } else if (unregister) {
                    // Delete the callback on unregister
                    if (ApiLog.verboseEnabled) ApiLog.verbose("ClientCallbackRegistry", "  removing callback for UNREGISTER requestId["
                            + requestId + "]");
                    callbacks.remove(requestId);
                }
            }
        } else {
            throw new ApiException("Unkown ApiType[" + type + "]");
        }

        if (ApiLog.verboseEnabled) ApiLog.verbose("ClientCallbackRegistry", "< registerCallback() type[" + type + "] requestId[" + requestId
                + "] mCallbacks-size[" + callbacks.size() + "]");

        return requestId;
    }

    /**
     * Returns the next request identifier, skipping 0 when the counter wraps.
     * @return the next request identifier.
     */
    private static int nextRequestId() {
        // Overflow wraps, so negative ids are valid. After 2147483647 comes -2147483648, and after
        // -1 the 0 is skipped to 1.
        requestCounter++;
        if (requestCounter == 0) {
            requestCounter++;
        }
        return requestCounter;
    }

}
