/*
 * Lets one OnSuccessListener class stand in for seven DriveV3 result handlers. The kind fixed at
 * construction picks the handler, so a single instance always serves the same handler.
 */
package mic.app.gastosdecompras.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.FileList;

// Routes a Drive task result to DriveV3 according to kind
public final class DriveV3SuccessDispatcher implements OnSuccessListener {
    public final int kind;
    public final DriveV3 driveV3;

    public DriveV3SuccessDispatcher(DriveV3 driveV3, int kind) {
        this.kind = kind;
        this.driveV3 = driveV3;
    }

    @Override
    public final void onSuccess(Object o) {
        // Each case casts the result to its handler's type: kinds 0, 2 and 5 expect a FileList,
        // kind 4 a GoogleSignInAccount, and the rest a String. A task whose result type doesn't
        // match its kind throws ClassCastException.
        switch (this.kind) {
            case 0:
                this.driveV3.onAppFolderSearched((FileList)o);
                break;
            case 1:
                this.driveV3.onNewFileCreated((String)o);
                break;
            case 2:
                this.driveV3.onBackupListLoaded((FileList)o);
                break;
            case 3:
                this.driveV3.onFileOverwritten((String)o);
                break;
            case 4:
                this.driveV3.onSignInAccount((GoogleSignInAccount)o);
                break;
            case 5:
                this.driveV3.onFileSearchResult((FileList)o);
                break;
            // Any kind outside 0 to 5, such as 6 or -1, lands here and passes the String to
            // onAppFolderCreated.
            default:
                this.driveV3.onAppFolderCreated((String)o);
        }
    }
}
