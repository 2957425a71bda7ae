// Replacement for the Dropbox SDK's DeleteResult.
package com.dropbox.core.v2.files;

public class DeleteResult {
    private final Metadata metadata;

    DeleteResult(Metadata metadata) {
        this.metadata = metadata;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
