/*
 * Handles the OK button of two password dialogs, one on the login screen and one in settings. It
 * stores both text fields, one extra value and the dialog. Each constructor fixes the kind, so the
 * casts in onClick always match the target.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import mic.app.gastosdecompras.fragments.FragmentSettings;

public final class SettingsClickHandler implements View.OnClickListener {
    // Selects which owner and handler the click is forwarded to.
    public final int kind;
    public final Object target;
    /**
     * For kind 0 this is the old password. For kind 1 it is the new one.
     */
    public final EditText first;
    /**
     * For kind 0 this is the new password. For kind 1 it is the password field.
     */
    public final EditText second;
    /**
     * For kind 0 this is the email String. For kind 1 it is the terminate CheckBox.
     */
    public final Object extra;
    public final Dialog dialog;

    public SettingsClickHandler(ActivityLogin activity, EditText oldPassword, EditText newPassword,
                         String email, Dialog dialog) {
        this.kind = 0;
        this.target = activity;
        this.first = oldPassword;
        this.second = newPassword;
        this.extra = email;
        this.dialog = dialog;
    }

    public SettingsClickHandler(FragmentSettings fragment, EditText newPassword, CheckBox terminate,
                         EditText password, Dialog dialog) {
        this.kind = 1;
        this.target = fragment;
        this.first = newPassword;
        this.extra = terminate;
        this.second = password;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ((ActivityLogin) target).onChangePasswordOkClick(first, second, (String) extra, dialog, v); break;
            default: FragmentSettings.passwordOkClicked((FragmentSettings) target, first, (CheckBox) extra, second, dialog, v); break;
        }
    }
}
