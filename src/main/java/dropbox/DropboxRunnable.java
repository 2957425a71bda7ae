/*
 * Runnable that calls one of two static DropboxV2 steps for its stored instance: type 0 runs
 * updateUiAfterBackground, and any other type runs runBackgroundTask.
 */
package dropbox;

import mic.app.gastosdecompras.dropbox.DropboxV2;

public final class DropboxRunnable implements Runnable {
    public final int type;
    public final DropboxV2 dropbox;

    public DropboxRunnable(DropboxV2 dropboxV2, int type) {
        this.type = type;
        this.dropbox = dropboxV2;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                DropboxV2.updateUiAfterBackground(this.dropbox);
                return;
            default:
                DropboxV2.runBackgroundTask(this.dropbox);
                return;
        }
    }
}
