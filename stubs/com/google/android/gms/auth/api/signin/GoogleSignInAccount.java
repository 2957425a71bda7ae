// Stand-in for Google Sign-In's GoogleSignInAccount: the one account signed in on this machine
// (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public final class GoogleSignInAccount {
    private final String email;
    private final boolean withIdToken;

    GoogleSignInAccount(String email, boolean withIdToken) {
        this.email = email;
        this.withIdToken = withIdToken;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    /** The stand-in's ID token names the account; the Firebase Auth stand-in reads it back. */
    public String getIdToken() {
        return withIdToken ? GoogleSignIn.ID_TOKEN_PREFIX + email : null;
    }
}
