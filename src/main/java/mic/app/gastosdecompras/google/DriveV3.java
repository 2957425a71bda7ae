/*
 * Signs the user in to Google with the Drive file scope, builds a Drive client, finds or creates
 * the app folder, then runs the action passed in the "drive_action" extra. That action is a manual
 * upload, an automatic backup upload that also prunes old automatic backups and records the backup
 * date, or a listing of backups that can be downloaded and restored over the local database. Each
 * step is an asynchronous task whose success listener starts the next step, and every failure goes
 * to one handler that shows the error and the close button. The steps share folderId, email,
 * listFiles and the progress views, which the download dialog later takes over.
 */
package mic.app.gastosdecompras.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityUpdateTables;
import mic.app.gastosdecompras.adapters.AdapterFileBackup;
import mic.app.gastosdecompras.files.BackupManager;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.UrlJson;
import mic.app.gastosdecompras.models.ModelFileBackup;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;

public class DriveV3 extends Activity {

    private static final String TAG = "DRIVE_API_REST";
    /**
     * Matched in onActivityResult to recognise the result of the sign-in activity started by
     * signInGoogleDrive.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1001;
    /**
     * Values of the "drive_action" intent extra that executeAction switches on; BACKUP_DRIVE is
     * not one of them and is only passed to saveBackupDate.
     */
    public static final int UPLOAD_FILE = 0;
    private static final int BACKUP_DRIVE = 1;
    public static final int GET_FILE_LIST = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;

    private Context context;
    private BackupManager backupManager;
    private Functions functions;
    private DriveService driveService;
    private CustomDialog customDialog;
    /**
     * folderId stays null until onAppFolderSearched finds the folder or onAppFolderCreated
     * receives the new one; every file query, upload and creation uses it.
     */
    private String folderAppName, email, fileName, fileSource, folderId;
    private int driveAction;
    /**
     * Cleared after the first sign-in is started, so returning from the sign-in screen (which
     * calls onResume again) does not start it a second time.
     */
    private boolean isFirstOpen = true;
    private ProgressBar progressAction;
    private TextView textEmail, textMessage, textFileName;
    private Button buttonClose;

    /**
     * Only ever appended to or pruned, never cleared, so each setListFiles call adds to whatever
     * an earlier call left here.
     */
    public final List<ModelFileBackup> listFiles = new ArrayList<>();
    private Drive driveClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);
        context = this;
        backupManager = new BackupManager(this);
        functions = new Functions(this);
        customDialog = new CustomDialog(this);

        // Get parameters
        Intent data = getIntent();
        fileName = data.getStringExtra("file_drive");
        fileSource = data.getStringExtra("file_path");
        // The default 9 matches no action constant, so a missing extra ends in executeAction's
        // default branch, which finishes the activity.
        driveAction = data.getIntExtra("drive_action", 9);
        folderAppName = functions.getstr(R.string.app_folder);

        //titulo del dialogo
        ImageView imageLogo = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.drive);

        progressAction = findViewById(R.id.progressAction);
        textEmail = findViewById(R.id.textEmail);
        textMessage = findViewById(R.id.textMessage);
        textFileName = findViewById(R.id.textFileName);
        textMessage.setText(R.string.message_progress_07);

        buttonClose = findViewById(R.id.buttonClose);
        // Hidden while work is running; updateMessage and onFailure show it again once a step ends
        // or fails.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(v -> {
            Log.i(TAG, "Session is over...");
            finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstOpen) {
            signInGoogleDrive();
            isFirstOpen = false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Log.i(TAG, "REQUEST_CODE_SIGN_IN");
            // A cancelled sign-in or a missing result intent shows the authentication error and
            // the close button instead of continuing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Log.i(TAG, "Signed in successfully!");
                handleSignInResult(data);
            } else {
                Log.i(TAG, "resultCode: " + resultCode);
                updateMessage(R.string.message_authentication_error, true);
            }
        }
    }

    private void signInGoogleDrive() {
        // Configurar opciones de inicio de sesión
        Log.i(TAG, "signInGoogleDrive()");
        // DRIVE_FILE grants access only to files the app created or opened, so folder and file
        // queries see the app's own items.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .requestEmail()
                .build();

        // Crear cliente de inicio de sesión
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);

        // Obtener el intent de inicio de sesión y ejecutar la actividad
        Intent signInIntent = client.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    private void handleSignInResult(Intent data) {
        Log.i(TAG, "handleSignInResult()");
        // Continues the chain: a valid account goes to onSignInAccount, and any error is reported
        // with the "handleSignInResult" location.
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(this::onSignInAccount)
                .addOnFailureListener(failureListener("handleSignInResult"));
    }

    void onSignInAccount(GoogleSignInAccount account) {

        email = account.getEmail();
        textEmail.setText(email);
        Log.i(TAG, "Signed in as: " + email);

        // Configurar la cuenta de Google Drive
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
        // The credential must request the same DRIVE_FILE scope granted at sign-in and be bound to
        // that account before the Drive client can authorise requests.
        credential.setSelectedAccount(account.getAccount());

        // Crear cliente de la API de Google Drive
        driveClient = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName(folderAppName)
                .setRootUrl(UrlJson.serverUrl(Drive.DEFAULT_ROOT_URL))
                .build();

        // Inicializar el servicio de Drive API
        driveService = new DriveService(driveClient);
        // Shows the progress bar and hides the close button while the folder lookup runs.
        updateMessage(R.string.message_drive_01, false);
        searchAppFolder();
    }

    private void searchAppFolder() {
        Log.i(TAG, "searchAppFolder()");
        driveService.queryFolders()
                .addOnSuccessListener(this::onAppFolderSearched)
                .addOnFailureListener(failureListener("searchAppFolder"));
    }

    void onAppFolderSearched(FileList files) {
        // Takes the first folder whose name matches exactly; any later folder with the same name
        // is ignored.
        for (com.google.api.services.drive.model.File file : files.getFiles()) {
            if (folderAppName.equals(file.getName())) {
                Log.i(TAG, "Folder: " + file.getName() + " -> " + file.getId());
                folderId = file.getId();
                break;
            }
        }
        if (folderId != null) {
            // true tells executeAction the folder already existed, so a listing can be queried; a
            // newly created folder is known to be empty.
            executeAction(true);
        } else {
            createAppFolder();
        }
    }

    private void createAppFolder() {
        Log.i(TAG, "createAppFolder()");
        driveService.createFolder(folderAppName)
                .addOnSuccessListener(this::onAppFolderCreated)
                .addOnFailureListener(failureListener("createAppFolder"));
    }

    void onAppFolderCreated(String folderId) {
        Log.i(TAG, "Folder was created successfully!");
        this.folderId = folderId;
        executeAction(false);
    }

    private void executeAction(boolean exist) {
        switch (driveAction) {
            // Manual and automatic uploads share the same lookup; they differ only in the
            // callbacks after the upload.
            case UPLOAD_FILE:
                Log.i(TAG, "UPLOAD_FILE");
                searchFileOnFolder();
                break;

            case UPLOAD_AUTOMATIC_BACKUP:
                Log.i(TAG, "UPLOAD_AUTOMATIC_BACKUP");
                searchFileOnFolder();
                break;

            case GET_FILE_LIST:
                Log.i(TAG, "GET_FILE_LIST");
                // A folder created in this session has no backups, so the listing request ends
                // with a message instead of querying it.
                if(exist){
                    createListFromAppFolder();
                }
                else{
                    updateMessage(R.string.message_drive_02, true);
                }
                break;

            default: {
                Log.i(TAG, "Unrecognized action: " + driveAction);
                Log.i(TAG, "Session is over...");
                finish();
            }
        }
    }

    private void createListFromAppFolder() {
        Log.i(TAG, "createListFromAppFolder()");
        driveService.queryFiles(folderId)
                .addOnSuccessListener(this::onBackupListLoaded)
                .addOnFailureListener(failureListener("createListFromAppFolder"));
    }

    private void searchFileOnFolder() {
        Log.i(TAG, "searchFileOnFolder() -> " + fileName);
        driveService.queryFiles(folderId)
                .addOnSuccessListener(this::onFileSearchResult)
                .addOnFailureListener(failureListener("searchFileOnFolder"));
    }

    /**
     * Overwrites the first file whose name exactly equals fileName, otherwise creates a new one,
     * so repeated uploads of one name keep a single copy.
     */
    void onFileSearchResult(FileList files) {
        String fileId = null;
        for (com.google.api.services.drive.model.File file : files.getFiles()) {
            Log.i(TAG, "file: " + file.getName());
            if (fileName.equals(file.getName())) {
                fileId = file.getId();
                break;
            }
        }
        if (fileId != null) {
            overwriteFileInFolder(fileId);
        } else {
            newFileInFolder();
        }

        // The listing here is the query result from before this upload, so a newly created file is
        // not in it and is not counted when cleanBackupFolder prunes; pruning starts while the
        // upload task is still running.
        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
            setListFiles(files);
        }
    }

    private void newFileInFolder() {
        Log.i(TAG, "newFileOnFolder()");
        driveService.createFile(fileName, fileSource, folderId)
                .addOnSuccessListener(this::onNewFileCreated)
                .addOnFailureListener(failureListener("newFileOnFolder"));
    }

    void onNewFileCreated(String fileId) {
        Log.i(TAG, fileName + " was created!");
        // A manual upload stops here with the close button shown; only an automatic backup records
        // the date and closes itself.
        updateMessage(R.string.message_file_uploaded, fileName);
        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
            // Records the backup date under the BACKUP_DRIVE key only after the upload succeeded,
            // so a failed upload leaves the previous date in place.
            backupManager.saveBackupDate(BACKUP_DRIVE);
            Log.i(TAG, "Session is over...");
            finish();
        }
    }

    private void overwriteFileInFolder(String fileId) {
        Log.i(TAG, "overwriteFileInFolder()");
        driveService.overwriteFile(fileName, fileSource, folderId, fileId)
                .addOnSuccessListener(this::onFileOverwritten)
                .addOnFailureListener(failureListener("overwriteFileInFolder"));
    }

    /**
     * Same ending as onNewFileCreated, reached when an existing file of the same name was
     * replaced.
     */
    void onFileOverwritten(String fileId) {
        Log.i(TAG, fileName + " was updated!");
        updateMessage(R.string.message_file_uploaded, fileName);
        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
            backupManager.saveBackupDate(BACKUP_DRIVE);
            Log.i(TAG, "Session is over...");
            finish();
        }
    }

    void onBackupListLoaded(FileList files) {
        // Fills, sorts and prunes listFiles before the dialog is built, so the dialog's positions
        // match the final list order.
        setListFiles(files);
        showDialogBackups();
        Log.i(TAG, "Backup list has items: " + listFiles.size());
    }

    /**
     * Keeps only entries whose extension is "db", labels each with getDate and getType, then sorts
     * newest first and prunes automatic backups through cleanBackupFolder.
     */
    private void setListFiles(FileList files) {
        String name;
        String fileDate;
        String fileFormat;
        for (com.google.api.services.drive.model.File file : files.getFiles()) {
            name = file.getName();
            fileDate = getDate(name);
            fileFormat = getType(name);
            String extension = getExtension(name);
            if (extension.equals("db")) {
                listFiles.add(new ModelFileBackup(name, fileDate, fileFormat, file.getId()));
            }
        }
        cleanBackupFolder();
    }

    private String getExtension(String name) {
        // Returns the text after the last dot, for example "database.db" gives "db"; a name with
        // no dot has lastIndexOf -1, so the whole name is returned.
        return name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    private String getDate(String name) {
        String formatDate = "";
        // Only a 22-character .db name yields a date: characters 9 to 18, for example
        // "abcdefghi0123456789.db" gives "0123456789". Every other name gets "", which sorts
        // oldest and ends up last.
        if (name != null && name.length() == 22 && getExtension(name).equals("db")) {
            formatDate = name.substring(9, 19);
        }
        return formatDate;
    }

    /**
     * "database.db" becomes the user label plus " db", a 22-character .db name becomes the
     * automatic label, and any other name is returned unchanged; cleanBackupFolder compares this
     * label to decide what it may delete.
     */
    private String getType(String type) {
        Functions functions = new Functions(this);
        if (type != null) {
            if (type.equals("database.db")) {
                type = functions.getstr(R.string.user) + " db";
            } else if (type.length() == 22 && getExtension(type).equals("db")) {
                type = functions.getstr(R.string.automatic);
            }
        }
        return type;
    }

    private void showDialogBackups() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_backups);
        TextView title = dialog.findViewById(R.id.titleDialog);
        TextView textEmail = dialog.findViewById(R.id.textEmail);
        ListView listView = dialog.findViewById(R.id.listBackups);
        Button buttonDeleteAll = dialog.findViewById(R.id.buttonDeleteAll);
        Button buttonClose = dialog.findViewById(R.id.buttonClose);

        if (listFiles.isEmpty()) {
            buttonDeleteAll.setEnabled(false);
        }

        textEmail.setText(email);
        title.setText(R.string.drive);
        buttonDeleteAll.setVisibility(View.INVISIBLE);
        // The adapter receives the same listFiles instance, so it shows exactly the entries left
        // after pruning.
        AdapterFileBackup adapterFileBackup = new AdapterFileBackup(context, listFiles, BackupManager.BACKUP_DRIVE);
        listView.setAdapter(adapterFileBackup);

        // The position indexes listFiles directly. This holds because the list was sorted before the
        // adapter was built and is not reordered afterwards.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ModelFileBackup fileBackup = listFiles.get(position);
            startDownload(fileBackup.getFileName(), fileBackup.getFileId());
        });

        buttonClose.setOnClickListener(v -> {
            Log.i(TAG, "Session is over...");
            dialog.dismiss();
            finish();
        });
    }

    /**
     * Downloads the chosen Drive file into the local file that getFileContainer provides for that
     * name, then offers to restore it.
     */
    public void startDownload(String fileName, String fileId) {
        Log.i(TAG, "startDownload() -> " + fileName);
        // Opening this dialog redirects the shared progress and message views, so the messages
        // that follow appear in it.
        Dialog dialog = showDialogDownloading();
        File file = backupManager.getFileContainer(fileName);
        driveService.downloadFile(file, fileId)
                .addOnSuccessListener(unused -> onDownloadFinished(dialog, fileName, file, unused))
                .addOnFailureListener(failureListener("startDownload"));
    }

    /**
     * The Void argument exists only to match the download task's success type.
     */
    void onDownloadFinished(Dialog dialog, String fileName, File file, Void unused) {
        Log.i(TAG, "Download finished!");
        dialog.dismiss();
        updateMessage(R.string.message_file_downloaded, fileName);
        customDialogRestoreBackup(file);
    }

    /**
     * Reassigns progressAction, textMessage, textFileName and buttonClose to this dialog's views;
     * after this, every updateMessage and onFailure call writes to this dialog, not to the
     * activity layout.
     */
    private Dialog showDialogDownloading() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connection);
        dialog.setCancelable(true);
        dialog.show();

        ImageView imageLogo = dialog.findViewById(R.id.imageLogo);
        TextView textTitle = dialog.findViewById(R.id.textTitle);

        imageLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.drive);

        progressAction = dialog.findViewById(R.id.progressAction);
        textMessage = dialog.findViewById(R.id.textMessage);
        textFileName = dialog.findViewById(R.id.textFileName);
        textMessage.setText(R.string.message_dropbox_02);
        buttonClose = dialog.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * OK dismisses the dialog and restores the downloaded file; close only dismisses it and leaves
     * the downloaded file unused.
     */
    private void customDialogRestoreBackup(File file) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        textBody.setText(R.string.message_question_04);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            restore(file);
        });
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    public void restore(File file) {
        // The destination is the app's database file named "database", which the copied backup
        // replaces completely.
        String pathDest = context.getDatabasePath("database").toString();
        File fileDest = new File(pathDest);
        // A successful copy shows the information dialog and may start the table update; a failed
        // copy shows the attention dialog and nothing else.
        if (backupManager.copyFile(file, fileDest)) {
            customDialog.createDialog(R.string.message_information_02, file.getName(), R.layout.dialog_information);
            activityUpdateTables();
        } else {
            customDialog.createDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
    }

    private void activityUpdateTables() {
        DatabaseV2 database = new DatabaseV2(context);
        // The update screen is opened only when the restored database has the "movimientos" table.
        // The cast holds because context is this activity.
        if (database.isTableExists("movimientos")) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, ActivityUpdateTables.class);
            activity.startActivity(intent);
        }
    }

    private static int compareByDate(ModelFileBackup item1, ModelFileBackup item2) {
        // Compares the date strings taken from the names, ignoring case. Non-automatic backups all
        // have "" and compare as equal to each other.
        return item1.getFileDate().compareToIgnoreCase(item2.getFileDate());
    }

    private void sortListFiles() {
        // Sorts ascending and then reverses, giving newest first; for dates "B", "", "A" the sort
        // gives "", "A", "B" and the reverse gives "B", "A", "".
        Collections.sort(listFiles, DriveV3::compareByDate);
        Collections.reverse(listFiles);
    }

    private void cleanBackupFolder() {
        Log.i(TAG, "cleanBackupFolder()");
        sortListFiles();
        ModelFileBackup fileBackup;
        for (int i = 0; i < listFiles.size(); i++) {
            fileBackup = listFiles.get(i);
            // Keeps the first eight entries (indices 0 to 7) of the newest-first list and deletes
            // only automatic backups beyond them; user copies are never deleted here. With 11
            // files, indices 8, 9 and 10 are the candidates. A deleted entry leaves listFiles, so
            // the backup dialog does not offer it.
            if (i > 7) {
                String format = fileBackup.getFileFormat();
                // The label is compared with the fileFormat that getType stored, so only entries
                // labelled automatic can match.
                String automatic = functions.getstr(R.string.automatic);
                Log.i(TAG, "name: " + fileBackup.getFileName() + ", format: " + fileBackup.getFileFormat());
                if (format.equals(automatic)) {
                    // The Drive delete runs asynchronously; the entry is removed from listFiles
                    // right away, whether or not the delete later succeeds.
                    delete(fileBackup.getFileName(), fileBackup.getFileId());
                    // Steps i back after the removal, so the entry that shifts into index i is
                    // checked next; for example, removing index 8 moves index 9 to 8, which would
                    // otherwise be skipped.
                    listFiles.remove(i--);
                }
            }
        }
    }

    private void delete(String fileName, String fileId) {
        // Only the outcome is logged; a failed delete goes through the shared failure handler,
        // which shows the error with the "deleteFile" location.
        driveService.deleteFile(fileId)
                .addOnSuccessListener(unused -> onFileDeleted(fileName, unused))
                .addOnFailureListener(failureListener("deleteFile"));
    }

    void onFileDeleted(String fileName, Void unused) {
        Log.i(TAG, fileName + " file was deleted!");
    }

    /**
     * true marks a finished step by showing the close button and hiding the progress bar; false
     * marks work in progress by doing the opposite.
     */
    private void updateMessage(int message, boolean showButton) {
        textMessage.setText(message);
        if (showButton) {
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        } else {
            buttonClose.setVisibility(View.GONE);
            progressAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always a finished state: shows the file name and the close button and hides the progress
     * bar.
     */
    private void updateMessage(int message, String name) {
        textMessage.setText(message);
        textFileName.setText(name);
        textFileName.setVisibility(View.VISIBLE);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * Shows the failing step and the exception text in place of the progress message and leaves
     * the activity open until the user presses close.
     */
    void onFailure(String location, Exception e) {
        String message = location + "(): " + e.getMessage();
        Log.i(TAG, message);
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    private OnFailureListener failureListener(String location) {
        // Each asynchronous step passes its own location name, so the message shows which step
        // failed.
        return e -> onFailure(location, e);
    }

}
