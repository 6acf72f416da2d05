package com.obsatro.navclient;

/**
 * NavAppCommands.setListener takes one; it receives the navigation app's notifications.
 */
public interface NavAppNotification {
    /**
     * @param status 0 for a normal notification.
     * @param data the notification's text.
     */
    void onNotification(int status, String data);

}
