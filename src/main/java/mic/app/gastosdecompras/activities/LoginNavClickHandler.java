/*
 * Maps the login screen's back, login and recover password buttons to the activity's handlers by
 * kind.
 */
package mic.app.gastosdecompras.activities;

import android.view.View;

public final class LoginNavClickHandler implements View.OnClickListener {
    // Selects which button handler is called.
    public final int kind;
    public final ActivityLogin activity;

    public LoginNavClickHandler(ActivityLogin activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: activity.onBackPressed(v); break;
            case 1: activity.onLoginClick(v); break;
            // Kind 2 and any unlisted value start password recovery.
            default: activity.onRecoverPasswordClick(v); break;
        }
    }
}
