// Replacement for the Dropbox SDK's UploadBuilder: writes into the local Dropbox folder.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes path, write mode (default ADD) and stream to DbxUserFilesRequests.upload, then closes the
 * stream.
 */
public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;
    private WriteMode mode = WriteMode.ADD;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        try {
            return files.upload(path, mode, in);
        } finally {
            in.close();
        }
    }
}
