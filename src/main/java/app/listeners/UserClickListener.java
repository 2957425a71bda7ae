/*
 * Routes FragmentUser button clicks by mode: 0 opens the password dialog, 1 updates name and
 * email, 2 lists backups, and any other value opens the delete-account dialog. The clicked view is
 * not used.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentUser;

public final class UserClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentUser fragment;

    public UserClickListener(FragmentUser fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.showDialogPassword();
                return;
            case 1:
                this.fragment.updateNameEmail();
                return;
            case 2:
                this.fragment.clicksListBackups();
                return;
            default:
                this.fragment.showDialogDeleteUserAccount();
                return;
        }
    }
}
