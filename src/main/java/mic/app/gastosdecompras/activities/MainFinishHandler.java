package mic.app.gastosdecompras.activities;

import android.app.Dialog;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

/**
 * Carries the upload information and dialog to whichever ActivityMain result handler kind selects.
 * response passes through unchanged, null included.
 */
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
        // Kind 3 and any unlisted value are treated as the project and category save.
        switch (kind) {
            case 0: ActivityMain.onInformationUploaded(activity, information, dialog, response); break;
            case 1: ActivityMain.onMovementsSaved(activity, information, dialog, response); break;
            case 2: ActivityMain.onSyncAllFetched(activity, information, dialog, response); break;
            default: ActivityMain.onProjectCategorySaved(activity, information, dialog, response); break;
        }
    }
}
