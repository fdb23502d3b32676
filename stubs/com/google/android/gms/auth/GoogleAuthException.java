/*
 * Only a message constructor exists here.
 */
package com.google.android.gms.auth;

/** Stand-in for Google Play services: a token request that the device cannot answer. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
