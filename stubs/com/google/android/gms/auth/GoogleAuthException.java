// Stand-in for play-services-auth-base's GoogleAuthException, which GoogleAccountCredential
// (google-api-client-android) names.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
