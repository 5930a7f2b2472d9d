// Stand-in for the Facebook SDK (core): an error reported by login or a Graph request.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
