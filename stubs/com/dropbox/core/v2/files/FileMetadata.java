// Replacement for the Dropbox SDK's FileMetadata.
package com.dropbox.core.v2.files;

public class FileMetadata extends Metadata {
    private final long size;

    FileMetadata(String name, String pathDisplay, long size) {
        super(name, pathDisplay);
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
