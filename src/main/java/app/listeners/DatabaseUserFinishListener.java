package app.listeners;

import android.app.Dialog;

import mic.app.gastosdecompras.json.Services;

/**
 * This listener keeps no fragment reference, only the dialog. Mode 0 stands for FragmentDatabase's
 * server reset, any other value for FragmentUser's backup restore; both just close the dialog.
 */
public final class DatabaseUserFinishListener implements Services.OnFinished {
    public final int mode;
    public final Dialog dialog;

    public DatabaseUserFinishListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onFinish(Boolean result) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
