// Stand-in for the Dropbox SDK's sign-in (com.dropbox.core.android.Auth). Dropbox can't be reached
// here: starting the authentication grants it for this machine's account, and the token is handed
// back when the login screen resumes.
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    public static final String TOKEN_PREFIX = "local-dropbox-token-";
    private static String token;

    public static synchronized void startOAuth2Authentication(Context context, String appKey) {
        token = TOKEN_PREFIX + appKey;
    }

    public static synchronized String getOAuth2Token() {
        return token;
    }
}
