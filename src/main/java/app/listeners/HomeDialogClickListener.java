/*
 * Handles buttons in a FragmentHome dialog by passing both the dialog and the clicked view to the
 * fragment method picked by mode. Mode 0 dismisses and logs out, 1 cleans data and logs out, and 2
 * dismisses and shows the clean-data step.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentHome;

public final class HomeDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final FragmentHome fragment;

    public HomeDialogClickListener(FragmentHome fragment, Dialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.dismissAndLogOut(this.dialog, view);
                return;
            case 1:
                this.fragment.cleanDataAndLogOut(this.dialog, view);
                return;
            case 2:
                this.fragment.dismissAndShowCleanData(this.dialog, view);
                return;
            // Any other mode only dismisses the dialog.
            default:
                this.fragment.dismissDialogOnly(this.dialog, view);
                return;
        }
    }
}
