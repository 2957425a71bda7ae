package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.dropbox.DropboxV2;
import mic.app.gastosdecompras.files.SearchBackupsOnDevice;
import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentSettings;

/**
 * Close button of several dialogs. Kind picks the owner's static (Dialog, View) helper, each of
 * which dismisses the dialog.
 */
public final class DismissDialogListener implements View.OnClickListener {
    // Selects which owner's helper the click is forwarded to.
    public final int kind;
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Kind 21 and any unlisted value go to FragmentSettings' password dialog helper.
        switch (kind) {
            case 7: DropboxV2.onRestoreCancelClick(dialog, v); break;
            case 9: SearchBackupsOnDevice.cancelDialog(dialog, v); break;
            case 10: SearchBackupsOnDevice.dismissDialog(dialog, v); break;
            case 15: FragmentListRecords.dispatchCloseClick(dialog, v); break;
            case 18: FragmentSettings.dismissHelpDialog(dialog, v); break;
            case 19: FragmentSettings.dismissRateAppDialog(dialog, v); break;
            case 20: FragmentSettings.dismissDateFormatDialog(dialog, v); break;
            default: FragmentSettings.dismissPasswordDialog(dialog, v); break;
        }
    }
}
