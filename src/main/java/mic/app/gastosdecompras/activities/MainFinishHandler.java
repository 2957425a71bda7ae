/*
 * Forwards a service result to one of four steps in the main activity's upload and sync flow. Each
 * step gets the same upload payload and dialog captured at construction.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

public final class MainFinishHandler implements Services.OnFinished {
    // Selects which result handler is called.
    public final int kind;
    public final ActivityMain activity;
    public final UploadInformation information;
    public final Dialog dialog;

    public MainFinishHandler(ActivityMain activity, UploadInformation information, Dialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.information = information;
        this.dialog = dialog;
    }

    @Override
    public void onFinish(Boolean response) {
        // Kinds 0 to 2 each name one step. Kind 3 and any other value go to
        // onProjectCategorySaved.
        switch (kind) {
            case 0: activity.onInformationUploaded(information, dialog, response); break;
            case 1: activity.onMovementsSaved(information, dialog, response); break;
            case 2: activity.onSyncAllFetched(information, dialog, response); break;
            default: activity.onProjectCategorySaved(information, dialog, response); break;
        }
    }
}
