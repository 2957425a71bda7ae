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

    /**
     * The result type depends on kind: 0, 2 and 5 expect a FileList, 1, 3 and the default expect a
     * String, and 4 a GoogleSignInAccount. A mismatched pairing throws ClassCastException.
     */
    @Override
    public final void onSuccess(Object o) {
        switch (this.kind) {
            case 0:
                DriveV3.onAppFolderSearched(this.driveV3, (FileList)o);
                break;
            case 1:
                DriveV3.onNewFileCreated(this.driveV3, (String)o);
                break;
            case 2:
                DriveV3.onBackupListLoaded(this.driveV3, (FileList)o);
                break;
            case 3:
                DriveV3.onFileOverwritten(this.driveV3, (String)o);
                break;
            case 4:
                DriveV3.onSignInAccount(this.driveV3, (GoogleSignInAccount)o);
                break;
            case 5:
                DriveV3.onFileSearchResult(this.driveV3, (FileList)o);
                break;
            // Every kind outside 0 to 5 ends up here.
            default:
                DriveV3.onAppFolderCreated(this.driveV3, (String)o);
        }
    }
}
