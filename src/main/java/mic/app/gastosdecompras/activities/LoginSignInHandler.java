/*
 * Forwards the Google sign-in result and the save login step's result to the login activity. Each
 * callback goes to its own fixed handler.
 */
package mic.app.gastosdecompras.activities;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.GoogleLogin;

public final class LoginSignInHandler implements GoogleLogin.OnSignIn, DatabaseV2.OnFinish {
    public final ActivityLogin activity;

    public LoginSignInHandler(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void finished(boolean success) {
        activity.onSaveLoginUserNotFound(success);
    }

    @Override
    public void onSigned(Boolean result, String message) {
        activity.onGoogleLoginResult(result, message);
    }
}
