/*
 * Handles confirm clicks for three text entry dialogs. The meaning of the stored extra and
 * callback depends on the kind, and onClick casts them to match.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import mic.app.gastosdecompras.utils.CustomDialog;

public final class TextDialogClickHandler implements View.OnClickListener {
    // Selects which owner and handler the click is forwarded to.
    public final int kind;
    public final Object target, extra;
    public final EditText text;
    /**
     * KeyEvent.Callback is a type that both Dialog and View implement. That lets this field hold a
     * Dialog for kinds 0 and 2 and an EditText for kind 1.
     */
    public final KeyEvent.Callback callback;

    public TextDialogClickHandler(Object target, EditText text, Object extra, KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ((ActivityLogin) target).onCodeConfirmClick(text, (String) extra, (Dialog) callback, v); break;
            case 1: ActivityRegisterUser.onRegisterClick((ActivityRegisterUser) target, text, (EditText) extra, (EditText) callback, v); break;
            // Kind 2 and any unlisted value assume the target is a CustomDialog and the extra is a
            // String.
            default: CustomDialog.onTextConfirmClick((CustomDialog) target, text, (String) extra, (Dialog) callback, v); break;
        }
    }
}
