/*
 * Handles buttons in FragmentSubusers dialogs by mode. Mode 0 saves using the fragment's email and
 * password fields and the dialog, while both other branches end by calling async.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.json.UploadInformation;

public final class SubusersDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentSubusers fragment;
    public final Dialog dialog;

    public SubusersDialogClickListener(int mode, Dialog dialog, FragmentSubusers fragment) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.save(this.fragment.editEmail, this.fragment.editPassword, dialog);
                return;
            case 1:
                // The dialog closes first. Movements are then uploaded, and async(false) runs from
                // the completion callback whatever the result.
                dialog.dismiss();
                new UploadInformation(this.fragment.getContext()).saveMovements(success -> this.fragment.async(false));
                return;
            default:
                // Any mode other than 0 or 1 runs async(true) before the dialog is dismissed.
                this.fragment.async(true);
                dialog.dismiss();
                return;
        }
    }
}
