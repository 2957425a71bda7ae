/*
 * Keeps the text and dialog of one connection attempt, so both the email send result and the
 * verification result reach the login activity with the same values.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.Sync;

public final class LoginFinishHandler implements Services.OnFinished, Sync.verifyStatus {
    public final ActivityLogin activity;
    public final String text;
    public final Dialog dialog;

    public LoginFinishHandler(ActivityLogin activity, String text, Dialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onFinish(Boolean response) {
        // The boxed response may be null and is forwarded unchanged.
        activity.onConnectingEmailSent(text, dialog, response);
    }

    @Override
    public void onFinishVerify(int result) {
        // The integer status is passed as received. Its meaning is decided by onConnectingResult.
        activity.onConnectingResult(text, dialog, result);
    }
}
