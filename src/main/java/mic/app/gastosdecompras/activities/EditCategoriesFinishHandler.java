/*
 * Passes a service result, together with the upload payload captured at construction, to either
 * the category upload step or the sync step.
 */
package mic.app.gastosdecompras.activities;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

public final class EditCategoriesFinishHandler implements Services.OnFinished {
    // Selects which result handler is called.
    public final int kind;
    public final ActivityEditCategories activity;
    public final UploadInformation information;

    public EditCategoriesFinishHandler(ActivityEditCategories activity, UploadInformation information, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.information = information;
    }

    @Override
    public void onFinish(Boolean response) {
        // Kind 0 uploads the categories. Every other value syncs, and both steps receive the same
        // stored information.
        switch (kind) {
            case 0: activity.uploadCategories(information, response); break;
            default: activity.syncInformation(information, response); break;
        }
    }
}
