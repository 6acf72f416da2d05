package com.obsatro.navclient;

import com.obsatro.navclient.protocol.ApiRequestType;
import com.obsatro.navclient.protocol.ApiType;

/**
 * ONESHOT: through ClientInvocationHandler, each call registers a new callback entry under a new
 * request id.
 */
public interface RequestSender {

    /**
     * Sends an API request with the parameters specified in the given parameter payload.
     * @param requestId the request identifier.
     * @param requestParams the request payload containing the request parameters.
     */
    @ApiType(type = ApiRequestType.ONESHOT)
    void sendRequest(String messageType, int requestId, RequestPayload requestParams);

}
