/*
 * Routes clicks on FragmentDatabase buttons by the mode given at construction: 0 creates a backup,
 * 1 searches backups and 2 opens the reset dialog. The clicked view is not passed on.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentDatabase;

public final class DatabaseClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentDatabase fragment;

    public DatabaseClickListener(FragmentDatabase fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.createBackupClick();
                return;
            case 1:
                this.fragment.searchBackupClick();
                return;
            case 2:
                this.fragment.showDialogReset();
                return;
            // Mode 3, and any value other than 0, 1 or 2, opens the details dialog.
            default:
                this.fragment.showDialogDetails();
                return;
        }
    }
}
