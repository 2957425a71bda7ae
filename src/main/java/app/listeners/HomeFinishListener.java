/*
 * Receives the Boolean outcome of an asynchronous Services call and passes it to a FragmentHome
 * step, together with the UploadInformation instance in use. The mode picks the step: 0 saves
 * project categories, 1 saves movements and 2 syncs everything.
 */
package app.listeners;

import mic.app.gastosdecompras.fragments.FragmentHome;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

public final class HomeFinishListener implements Services.OnFinished {
    public final int mode;
    public final FragmentHome fragment;
    public final UploadInformation information;

    public HomeFinishListener(FragmentHome fragment, UploadInformation information, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.information = information;
    }

    @Override
    public final void onFinish(Boolean result) {
        switch (this.mode) {
            case 0:
                this.fragment.saveProjectCategoryStep(this.information, result);
                return;
            case 1:
                this.fragment.saveMovementsStep(this.information, result);
                return;
            case 2:
                this.fragment.syncAll(this.information, result);
                return;
            // Any mode other than 0, 1 or 2 uploads information and then refreshes.
            default:
                this.fragment.upInformationThenRefresh(this.information, result);
                return;
        }
    }
}
