// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). Google accounts can't be reached
// here: one local account is signed in, whose e-mail is the system property "google.account"
// (default user@example.com). A result Intent without that account fails with SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID_TOKEN = "id_token_requested";
    public static final String ID_TOKEN_PREFIX = "local-id-token:";

    private GoogleSignIn() {
    }

    static String getLocalAccountEmail() {
        return System.getProperty("google.account", "user@example.com");
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getBooleanExtra(EXTRA_ID_TOKEN, false)));
    }
}
