// Plain stand-in for the Facebook SDK's FacebookException that lets the app's code run; the real service is not
// available here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
