// Replacement for the Dropbox SDK's ListFolderResult (everything in one page).
package com.dropbox.core.v2.files;

import java.util.List;

public class ListFolderResult {
    private final List<Metadata> entries;

    ListFolderResult(List<Metadata> entries) {
        this.entries = entries;
    }

    public List<Metadata> getEntries() {
        return entries;
    }
}
