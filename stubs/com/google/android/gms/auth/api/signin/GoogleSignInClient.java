// Stand-in for Google Sign-In's GoogleSignInClient. The sign-in Intent is the account picker's
// answer already: it names this machine's account (see GoogleSignIn). Nothing handles the Intent
// on this machine; the caller gets it back as the result data of its request.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, GoogleSignIn.getLocalAccountEmail());
        intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, options.idTokenRequested);
        return intent;
    }
}
