package com.obsatro.navclient;

/**
 * The payload of a request, which also receives the request's reply.
 */
public interface RequestPayload {
    /**
     * The navigation app's reply to the request.
     * @param status 0 when the request succeeded.
     * @param data the reply's text.
     */
    void onReply(int status, String data);

}
