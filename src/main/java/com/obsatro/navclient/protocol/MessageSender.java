package com.obsatro.navclient.protocol;

import com.obsatro.navui.api.ApiMessage;

/**
 * The transport that carries the client's requests to the navigation app.
 */
public interface MessageSender {

    void send(ApiMessage message);

    void close();
}
