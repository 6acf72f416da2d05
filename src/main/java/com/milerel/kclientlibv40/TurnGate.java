package com.milerel.kclientlibv40;

/**
 * Fair lock: callers enter in the order they called acquire, and each acquire needs exactly one
 * release.
 */
public class TurnGate {
    private int nextTicket;  // set to 0 upon initialization
    private int serving;     // set to 0 upon initialization

    public synchronized void acquire() throws InterruptedException {
        int myTicket = nextTicket++;
        while ( myTicket != serving )
            wait();
    }

    public synchronized void release() {
        ++serving;
        notifyAll();
    }
}
