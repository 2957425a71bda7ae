/*
 * Maps one of eight integer modes, fixed at construction, to a static CustomDialog handler,
 * passing the plain Dialog and the clicked view. Each instance serves one button with one mode.
 */
package app.dialoglisteners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.utils.CustomDialog;

// Forwards dialog button clicks to the CustomDialog handler selected by mode.
public final class DialogClickListener implements View.OnClickListener {
    public final int mode; // 0=cancel, 1=ok, 2=close, 3=delete, 4=save, 5=edit, 6=reset, otherwise finish
    public final Dialog dialog;

    /**
     * The mode is not checked here, so any int is accepted, and a value outside 0 to 6 is later
     * handled as finish.
     */
    public DialogClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                CustomDialog.cancelClick(dialog, view);
                break;
            case 1:
                CustomDialog.okClick(dialog, view);
                break;
            case 2:
                CustomDialog.closeClick(dialog, view);
                break;
            case 3:
                CustomDialog.deleteClick(dialog, view);
                break;
            case 4:
                CustomDialog.saveClick(dialog, view);
                break;
            case 5:
                CustomDialog.editClick(dialog, view);
                break;
            case 6:
                CustomDialog.resetClick(dialog, view);
                break;
            // Every mode outside 0 to 6, for example 7 or -1, ends here in finishClick.
            default:
                CustomDialog.finishClick(dialog, view);
                break;
        }
    }
}
