// Replacement for the Dropbox SDK's DbxClientV2. Dropbox's hosts can't be reached here (the SDK
// speaks pinned HTTPS to them only), so the files live in a folder on this machine: the system
// property "dropbox.dir", by default <java.io.tmpdir>/dropbox-replacement. Only tokens that the
// Auth replacement handed out are accepted.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;

public class DbxClientV2 {
    private final String accessToken;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        this.accessToken = accessToken;
    }

    public static File getFolder() {
        return new File(System.getProperty("dropbox.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-replacement").getPath()));
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(getFolder(), accessToken);
    }

    public DbxUserUsersRequests users() {
        return new DbxUserUsersRequests(accessToken);
    }
}
