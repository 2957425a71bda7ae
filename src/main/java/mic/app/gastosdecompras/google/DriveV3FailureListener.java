/*
 * Binds a DriveV3 to a text value and passes that text back with a Play services task outcome: the
 * exception on failure, or the Void result to onFileDeleted on success.
 */
package mic.app.gastosdecompras.google;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class DriveV3FailureListener implements OnFailureListener, OnSuccessListener {
    public final DriveV3 driveV3;
    public final String text;

    public DriveV3FailureListener(DriveV3 driveV3, String text) {
        this.driveV3 = driveV3;
        this.text = text;

    }

    @Override
    public final void onFailure(Exception e) {
        driveV3.onFailure(text, e);
    }

    @Override
    public final void onSuccess(Object o) {
        // The cast to Void means this listener only suits tasks whose result is Void or null.
        driveV3.onFileDeleted(text, (Void) o);
    }
}
