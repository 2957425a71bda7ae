/*
 * Completes an asynchronous Services call for FragmentListRecords by handing the Boolean result
 * and the UploadInformation in use to a static dispatch method on the fragment.
 */
package app.listeners;

import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

public final class ListRecordsFinishListener implements Services.OnFinished {
    public final int mode;
    public final FragmentListRecords fragment;
    public final UploadInformation information;

    public ListRecordsFinishListener(FragmentListRecords fragment, UploadInformation information, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.information = information;
    }

    @Override
    public final void onFinish(Boolean result) {
        switch (this.mode) {
            case 0:
                // Mode 0 continues with saving movements.
                FragmentListRecords.dispatchSaveMovements(this.fragment, this.information, result);
                return;
            // Every mode except 0 continues with uploading information.
            default:
                FragmentListRecords.dispatchUpInformation(this.fragment, this.information, result);
                return;
        }
    }
}
