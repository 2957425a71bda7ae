// Replacement for the Dropbox SDK's FolderMetadata.
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {
    FolderMetadata(String name, String pathDisplay) {
        super(name, pathDisplay);
    }
}
