/*
 * Empty interface; NavAppCommands.navigateTo takes an instance as extra request data.
 */
package com.obsatro.navclient;

public interface NavAppData {

}
