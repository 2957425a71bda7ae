// Replacement for the Dropbox SDK's users requests: the account is this machine's, its e-mail the
// system property "dropbox.account" (default user@example.com).
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;

public class DbxUserUsersRequests {
    private final String accessToken;

    public DbxUserUsersRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        if (accessToken == null || !accessToken.startsWith(Auth.TOKEN_PREFIX)) {
            throw new DbxException("invalid_access_token");
        }
        return new FullAccount(System.getProperty("dropbox.account", "user@example.com"));
    }
}
