package app.dialoglisteners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.utils.CustomDialog;

// Forwards clicks to the CustomDialog date pick/close handler selected by mode.
public final class CustomDialogDateClickListener implements View.OnClickListener {
    /**
     * Only 0 picks a date; any other value closes the calendar.
     */
    public final int mode; // 0=pick, otherwise close
    public final CustomDialog dialog;
    public final CustomDialog.OnUpdatedDate dateListener;
    public final Dialog secondDialog;

    /**
     * Both branches receive the same listener and second dialog, so one pair of instances can
     * share them.
     */
    public CustomDialogDateClickListener(CustomDialog dialog, CustomDialog.OnUpdatedDate dateListener, Dialog secondDialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.dateListener = dateListener;
        this.secondDialog = secondDialog;
    }

    /**
     * The clicked view is forwarded with the dialogs so the handler can tell which control fired.
     */
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                CustomDialog.pickDateClick(dialog, dateListener, secondDialog, view);
                break;
            default:
                CustomDialog.closeDateClick(dialog, dateListener, secondDialog, view);
                break;
        }
    }
}
