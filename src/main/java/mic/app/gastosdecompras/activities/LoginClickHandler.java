/*
 * Sends the confirm or decline button of a subscription dialog to the login activity, passing
 * along the dialog it belongs to.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.View;

public final class LoginClickHandler implements View.OnClickListener {
    // Selects which button handler is called.
    public final int kind;
    public final ActivityLogin activity;
    public final Dialog dialog;

    public LoginClickHandler(ActivityLogin activity, Dialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: activity.onSubscriptionConfirmed(dialog, v); break;
            // Any kind other than 0 counts as declining.
            default: activity.onSubscriptionDeclined(dialog, v); break;
        }
    }
}
