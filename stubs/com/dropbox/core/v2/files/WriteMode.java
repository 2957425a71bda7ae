// Replacement for the Dropbox SDK's WriteMode: ADD fails on an existing file, OVERWRITE replaces it.
package com.dropbox.core.v2.files;

public final class WriteMode {
    public static final WriteMode ADD = new WriteMode();
    public static final WriteMode OVERWRITE = new WriteMode();

    private WriteMode() {
    }
}
