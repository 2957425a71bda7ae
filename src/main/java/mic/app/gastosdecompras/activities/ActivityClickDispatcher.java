/*
 * Forwards a button click to one of ten handlers spread across activities, fragments and dialog
 * helpers, choosing the handler by the kind fixed at construction. The target, dialog and argument
 * are stored untyped and cast only when the click arrives. A caller must therefore pair each kind
 * with objects of the types that case expects, or the click throws ClassCastException. Instances
 * never change after construction, so one instance serves one bound button.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import mic.app.gastosdecompras.files.SearchBackupsOnDevice;
import mic.app.gastosdecompras.fragments.FragmentDatabase;
import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.fragments.FragmentUser;
import mic.app.gastosdecompras.google.DriveV3;
import mic.app.gastosdecompras.models.ModelSubuser;
import mic.app.gastosdecompras.utils.CustomDialog;

public final class ActivityClickDispatcher implements View.OnClickListener {
    // Selects which owner and handler the click is forwarded to.
    public final int kind;
    public final Object target;
    public final Dialog dialog;
    public final Object argument;

    /**
     * Both constructors store the same three values and differ only in parameter order. The order
     * picks the overload and has no effect on behaviour.
     */
    public ActivityClickDispatcher(Object target, Dialog dialog, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
        this.argument = argument;
    }

    public ActivityClickDispatcher(Object target, Object argument, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Kinds 0 to 8 each name one handler. Any other value, including negative ones, takes the
        // CustomDialog branch.
        switch (kind) {
            case 0: ActivityBilling.onSaveAccountClick((ActivityBilling) target, (EditText) argument, dialog, v); break;
            case 1: ((ActivityLogin) target).onRecoverPasswordOkClick((EditText) argument, dialog, v); break;
            case 2: ((ActivityPassword) target).onRecoverConfirm((EditText) argument, dialog, v); break;
            case 3: SearchBackupsOnDevice.confirmRestore((SearchBackupsOnDevice) target, dialog, (String) argument, v); break;
            case 4: ((FragmentDatabase) target).confirmActivateTest((Dialog) argument, dialog); break;
            case 5: ((FragmentSubusers) target).onDeleteDismissed((ModelSubuser) argument, dialog); break;
            case 6: ((FragmentUser) target).clicksButtonPassword((EditText) argument, dialog, v); break;
            case 7: ((FragmentUser) target).clicksButtonDatabaseBackup(dialog, (String) argument, v); break;
            // The dialog closes before the restore starts, so a restore that throws still leaves
            // the dialog dismissed.
            case 8: dialog.dismiss(); ((DriveV3) target).restore((File) argument); break;
            default: CustomDialog.onConfirmClick((CustomDialog) target, (String) argument, dialog, v); break;
        }
    }
}
