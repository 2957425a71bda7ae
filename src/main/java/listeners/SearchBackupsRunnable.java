/*
 * Runnable that calls one of two static SearchBackupsOnDevice steps for its stored instance: type
 * 0 runs searchBackups, and any other type runs onSearchFinished.
 */
package listeners;

import mic.app.gastosdecompras.files.SearchBackupsOnDevice;

public final class SearchBackupsRunnable implements Runnable {
    public final int type;
    public final SearchBackupsOnDevice search;

    public SearchBackupsRunnable(SearchBackupsOnDevice search, int type) {
        this.type = type;
        this.search = search;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                SearchBackupsOnDevice.searchBackups(this.search);
                return;
            default:
                SearchBackupsOnDevice.onSearchFinished(this.search);
                return;
        }
    }
}
