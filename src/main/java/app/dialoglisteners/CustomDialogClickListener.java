/*
 * Routes a click to one of three static CustomDialog handlers, passing the CustomDialog and the
 * clicked view, with the handler fixed by the mode given at construction.
 */
package app.dialoglisteners;

import android.view.View;

import mic.app.gastosdecompras.utils.CustomDialog;

// Forwards clicks to the CustomDialog positive/negative/neutral handler selected by mode.
public final class CustomDialogClickListener implements View.OnClickListener {
    public final int mode; // 0=positive, 1=negative, otherwise neutral
    public final CustomDialog dialog;

    public CustomDialogClickListener(CustomDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Values other than 0 and 1, such as 2 or -1, all reach the neutral handler.
        switch (mode) {
            case 0:
                CustomDialog.positiveClick(dialog, view);
                break;
            case 1:
                CustomDialog.negativeClick(dialog, view);
                break;
            default:
                CustomDialog.neutralClick(dialog, view);
                break;
        }
    }
}
