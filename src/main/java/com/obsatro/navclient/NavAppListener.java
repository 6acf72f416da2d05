/*
 * Empty interface; NavAppClientFactory.create requires one and passes it to the client.
 */
package com.obsatro.navclient;

public interface NavAppListener {

}
