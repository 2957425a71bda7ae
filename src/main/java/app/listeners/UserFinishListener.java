/*
 * Serves FragmentUser as two completion callbacks. A plain Services result logs the user out only
 * when it is true, and a backup list from BackupsServer is shown in a dialog whatever its status.
 */
package app.listeners;

import java.util.List;

import mic.app.gastosdecompras.fragments.FragmentUser;
import mic.app.gastosdecompras.json.BackupsServer;
import mic.app.gastosdecompras.json.Services;

public final class UserFinishListener implements BackupsServer.OnFinishedList, Services.OnFinished {
    public final FragmentUser fragment;

    public UserFinishListener(FragmentUser fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFinish(Boolean result) {
        if (result) this.fragment.logOut();
    }

    @Override
    public final void onFinish(Boolean status, List backups) {
        this.fragment.showDialogBackup(backups);
    }
}
