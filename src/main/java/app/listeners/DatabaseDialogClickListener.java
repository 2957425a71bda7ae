/*
 * Handles button clicks inside a FragmentDatabase dialog and passes that dialog to the fragment
 * method picked by mode: 0 activates the test.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentDatabase;

public final class DatabaseDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentDatabase fragment;
    public final Dialog dialog;

    public DatabaseDialogClickListener(FragmentDatabase fragment, Dialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.activateTest(this.dialog);
                return;
            // Any mode other than 0 confirms the reset.
            default:
                this.fragment.confirmResetClick(this.dialog);
                return;
        }
    }
}
