/*
 * Carries the upload payload and dialog into two save callbacks on the billing screen. The boolean
 * result goes to the project and category step, and the boxed result goes to the movements step.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

public final class UploadFinishHandler implements DatabaseV2.OnFinish, Services.OnFinished {
    public final ActivityBilling activity;
    public final UploadInformation information;
    public final Dialog dialog;

    public UploadFinishHandler(ActivityBilling activity, UploadInformation information, Dialog dialog) {
        this.activity = activity;
        this.information = information;
        this.dialog = dialog;
    }

    @Override
    public void finished(boolean success) {
        ActivityBilling.onProjectCategorySaved(activity, information, dialog, success);
    }

    @Override
    public void onFinish(Boolean response) {
        // The boxed response may be null and is forwarded as received.
        ActivityBilling.onMovementsSaved(activity, information, dialog, response);
    }
}
