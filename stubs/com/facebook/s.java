/*
 * Stand-in for the Facebook SDK (com.facebook, not served here): the SDK's error (FacebookException).
 */
package com.facebook;

public class s extends RuntimeException {

    public s(String message) {
        super(message);
    }
}
