/*
 * Routes a single navigation or toolbar click to one of thirteen owners, picking the branch by the
 * kind given at construction. Only the target is stored, and it is cast to the class the chosen
 * case names. A mismatch between kind and target therefore fails when the click happens, not when
 * the handler is built.
 */
package mic.app.gastosdecompras.activities;

import android.view.View;

import mic.app.gastosdecompras.dropbox.ActivityDropboxLogin;
import mic.app.gastosdecompras.dropbox.DropboxV2;
import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.google.DriveV3;
import mic.app.gastosdecompras.google.GoogleLogin;
import mic.app.gastosdecompras.server.ServerApi;

public final class ActivityNavClickDispatcher implements View.OnClickListener {
    // Selects which owner and handler the click is forwarded to.
    public final int kind;
    /**
     * Depending on kind, this is an activity, a fragment, a cloud helper or a ServerApi.
     */
    public final Object target;

    public ActivityNavClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ((ActivityDatabase) target).onBackPressed(v); break;
            case 1: ((ActivityHelp) target).onBackPressed(v); break;
            case 2: ((ActivityMain) target).onGoBackClick(v); break;
            case 3: ((ActivityProfile) target).onBackPressed(v); break;
            case 4: ((ActivityRegisterUser) target).onBackPressed(v); break;
            case 5: ActivityWelcome.onStartClick((ActivityWelcome) target, v); break;
            case 6: ActivityDropboxLogin.onButtonCloseClick((ActivityDropboxLogin) target, v); break;
            case 7: DropboxV2.onConnectionCloseClick((DropboxV2) target, v); break;
            case 8: ((FragmentProjects) target).onAddProjectClick(v); break;
            // Kinds 9 and 10 drop the clicked view. Their handlers take no arguments.
            case 9: ((FragmentSubusers) target).onAddButtonClicked(); break;
            case 10: ((DriveV3) target).finish(); break;
            case 11: GoogleLogin.onButtonClick((GoogleLogin) target, v); break;
            // Kind 12 and any value outside 0 to 11 end here, so the target must be a ServerApi.
            default: ((ServerApi) target).onViewClick(v); break;
        }
    }
}
