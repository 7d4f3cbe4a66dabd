// Stand-in for Google Play services auth (no Google Play services app here): a failed token call.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
