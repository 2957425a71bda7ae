// Replacement for the Dropbox SDK's Metadata of a file or folder.
package com.dropbox.core.v2.files;

public class Metadata {
    private final String name;
    private final String pathDisplay;

    Metadata(String name, String pathDisplay) {
        this.name = name;
        this.pathDisplay = pathDisplay;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathDisplay.toLowerCase(java.util.Locale.ROOT);
    }
}
