// Stand-in for play-services-auth-base's GoogleAuthUtil, as GoogleAccountCredential uses it: an
// OAuth2 access token for the local account, which the replacement Drive server accepts.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "local-access-token:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) throw new GoogleAuthException("no account selected");
        return TOKEN_PREFIX + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
