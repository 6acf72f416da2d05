package com.obsatro.navui.api;

/**
 * Thrown when a call breaks the API's contract (an unannotated method, an unknown request type, an
 * incomplete callback entry).
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
