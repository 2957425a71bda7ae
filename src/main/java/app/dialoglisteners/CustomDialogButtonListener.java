/*
 * Routes a click on a confirm-dialog button to one of two static CustomDialog handlers. It passes
 * along the owning CustomDialog, the confirm Dialog and the clicked view, and the mode fixed at
 * construction picks the handler.
 */
package app.dialoglisteners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.utils.CustomDialog;

// Forwards clicks to the CustomDialog confirm/dismiss handler selected by mode.
public final class CustomDialogButtonListener implements View.OnClickListener {
    public final int mode; // 0=confirm, otherwise dismiss
    public final CustomDialog dialog;
    public final Dialog confirmDialog;

    public CustomDialogButtonListener(CustomDialog dialog, Dialog confirmDialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than 0, such as 1, 7 or -1, reaches the dismiss handler.
        switch (mode) {
            case 0:
                CustomDialog.confirmClick(dialog, confirmDialog, view);
                break;
            default:
                CustomDialog.dismissConfirm(dialog, confirmDialog, view);
                break;
        }
    }
}
