// Replacement for the Dropbox SDK's DbxDownloader: copies a file of the local Dropbox folder (see
// v2.files.DbxUserFilesRequests) to the given stream.
package com.dropbox.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class DbxDownloader<R> {
    private final R result;
    private final File source;

    public DbxDownloader(R result, File source) {
        this.result = result;
        this.source = source;
    }

    public R download(OutputStream out) throws DbxException, IOException {
        try {
            Files.copy(source.toPath(), out);
        } finally {
            out.close();
        }
        return result;
    }
}
