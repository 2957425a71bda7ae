// Replacement for the Dropbox SDK's FileMetadata.
package com.dropbox.core.v2.files;

public class FileMetadata extends Metadata {
    FileMetadata(String name, String pathDisplay) {
        super(name, pathDisplay);
    }
}
