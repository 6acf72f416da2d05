package com.obsatro.navclient;

/**
 * Declares no methods; NavAppCommands.setListener takes one.
 */
public interface NavAppNotification {

}
