/*
 * Runs one Dropbox operation per instance: uploading a document, uploading a manual or automatic
 * database backup, downloading a backup, or listing the backups. A public start method sets
 * action, file and fileName and then calls start. If no token is stored, start saves the request
 * in preferences and opens the login screen. Otherwise it builds a client, shows a progress dialog
 * and hands the instance to an executor. runBackgroundTask does the network work, fills message,
 * listFiles or downloaded, and always posts the result back to the main looper.
 * updateUiAfterBackground then shows the outcome and may open the backup list or a restore
 * confirmation. Picking a backup starts a new instance that downloads it.
 */
package mic.app.gastosdecompras.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityNavClickDispatcher;
import mic.app.gastosdecompras.activities.ActivityUpdateTables;
import mic.app.gastosdecompras.activities.DismissDialogListener;
import mic.app.gastosdecompras.dialogs.DialogBackups;
import mic.app.gastosdecompras.files.BackupManager;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.models.ModelFileBackup;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;

import dropbox.DropboxRunnable;

public class DropboxV2 {

    private static final String TAG = "DROPBOX_V2", ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * These codes pick the branch in runBackgroundTask, the progress text in getMessageConnection
     * and the follow-up in updateUiAfterBackground.
     */
    private static final int UPLOAD_DOCUMENT = 1, UPLOAD_BACKUP = 2,
            DOWNLOAD_BACKUP = 3, GET_BACKUPS_LIST = 4, UPLOAD_AUTOMATIC_BACKUP = 5;
    private int action;
    private File file;
    /**
     * Filled by setListFiles, pruned by cleanBackupFolder and passed to DialogBackups. Entries are
     * never cleared within one instance.
     */
    private final List<ModelFileBackup> listFiles = new ArrayList<>();
    private DbxClientV2 client;
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    private final String folderDropbox;
    private final BackupManager backupManager;
    private Dialog dlgProgress;
    private Button buttonClose;
    private ProgressBar progressAction;
    private TextView textMessage, textFileName;
    private String fileName, message;
    /**
     * Set only by a completed downloadBackup. updateUiAfterBackground offers a restore only when
     * this is true.
     */
    private boolean downloaded;

    public DropboxV2(Context context) {
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        // For example, if app_folder is "Backups" and fileName is "database.db", every remote path
        // built from it is "/Backups/database.db".
        folderDropbox = "/" + functions.getstr(R.string.app_folder) + "/";
        backupManager = new BackupManager(context);
        // Starts as the generic error text. An action that succeeds replaces it, so an action that
        // returns without setting it leaves the user seeing this text.
        message = functions.getstr(R.string.message_error_try_again);
    }

    private void activityUpdateTables() {
        DatabaseV2 database = new DatabaseV2(context);
        // The update screen opens only when the restored database has this table. The cast
        // requires the context to be an Activity.
        if (database.isTableExists("movimientos")) {
            Intent intent = new Intent(context, ActivityUpdateTables.class);
            ((Activity) context).startActivity(intent);
        }
    }

    private void cleanBackupFolder() {
        logMessage("cleanBackupFolder()");
        sortListFiles();

        // After sorting and reversing, entries 0 to 7 are always kept. From index 8 on, only
        // entries labelled automatic are deleted, so user backups are never removed here. A
        // deleted file leaves listFiles too, so the backup dialog does not offer it.
        for (int i = 0; i < listFiles.size(); i++) {
            ModelFileBackup modelFileBackup = listFiles.get(i);
            if (i > 7) {
                if (modelFileBackup.getFileFormat().equals(functions.getstr(R.string.automatic))) {
                    // After remove, the next entry shifts into slot i, and i-- makes the loop look
                    // at it next. For example, with 10 entries, if index 8 is deleted, the former
                    // index 9 becomes 8 and is checked.
                    if (deleteFile(modelFileBackup.getFileName()))
                        listFiles.remove(i--);
                }
            }

        }
    }

    private void clearKeyToken() {
        SharedPreferences preferences = functions.getSharedPreferences();
        preferences.edit().putInt("dropbox", 0).apply();
        // With the token gone, isLogged returns false, so the next start goes to the login screen
        // instead of the network.
        preferences.edit().remove(ACCESS_TOKEN).apply();
    }

    /**
     * Also finishes the login screen if one is not yet destroyed; getInstance() may return one
     * already finished.
     */
    private void close() {
        // dlgProgress exists only after showDialogConnection, so close must not run before
        // executeOnBackground.
        dlgProgress.dismiss();
        Activity activityLogin = ActivityDropboxLogin.getInstance();
        if (activityLogin != null)
            activityLogin.finish();
    }

    public static int compareBackupDates(ModelFileBackup file1, ModelFileBackup file2) {
        String fileDate1 = file1.getFileDate();
        String fileDate2 = file2.getFileDate();
        // Dates are compared as text, not parsed. The order follows the characters that
        // getFileDate cut from each name.
        return fileDate1.compareToIgnoreCase(fileDate2);
    }

    /**
     * Failures are logged and reported, not thrown, so cleanBackupFolder goes on with the
     * remaining files. Returns whether the file was deleted.
     */
    private boolean deleteFile(String fileName) {
        logMessage("deleteFile(): " + fileName);
        try {
            String filePathName = folderDropbox + fileName;
            // The file is looked up first, and the path Dropbox returns in lower case is what gets
            // deleted.
            Metadata metadata = client.files().getMetadata(filePathName);
            client.files().deleteV2(metadata.getPathLower());
            logMessage("The file: " + fileName + " was successfully deleted!");
            return true;
        } catch (DbxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            logMessage("Error: " + e.getMessage());
            return false;
        }
    }

    private void dialogConfirmRestore() {
        logMessage("dialogConfirmRestore()");
        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.textBody)).setText(R.string.message_question_04);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);
        // OK restores the file this instance downloaded; the close button only dismisses the
        // dialog.
        buttonOk.setOnClickListener(v -> DropboxV2.onRestoreConfirmClick(this, dialog, v));
        buttonClose.setOnClickListener(new DismissDialogListener(dialog, 7));
    }

    /**
     * Overwrites the local file. The success message and downloaded are set only when metadata
     * was returned and the download finished.
     */
    private void downloadBackup() throws IOException, DbxException {
        logMessage("downloadBackup(): " + fileName);
        String filePathName = folderDropbox + fileName;
        Metadata metadata = client.files().getMetadata(filePathName);
        // When metadata is null, message keeps its error text and downloaded stays false, so no
        // restore is offered.
        if (metadata != null) {
            // Opening the stream empties the local file before the download starts. The stream is
            // closed even if the download throws.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                DbxDownloader<FileMetadata> downloader = client.files().download(metadata.getPathLower());
                downloader.download(outputStream);
            }
            message = functions.getstr(R.string.message_file_downloaded) + "\n\n" + fileName;
            downloaded = true;
        }
    }

    private void executeOnBackground() {
        // This is null when no token is stored. runBackgroundTask then skips all network calls but
        // still posts the UI update, which shows the default message.
        client = getClient();
        showDialogConnection();
        // A new single-thread executor is created for each operation.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new DropboxRunnable(this, 1));
    }

    private boolean existAppFolder(ListFolderResult listFolderResult) {
        for (Metadata metadata : listFolderResult.getEntries()) {
            if (metadata.getName().equals(functions.getstr(R.string.app_folder))) {
                logMessage("App folder was found!");
                return true;
            }
        }
        return false;
    }

    private void getBackups() throws DbxException {
        logMessage("getBackups()");
        // The root is listed first, and the app folder is listed only if it appears there. Without
        // it, the user gets the no-backups message.
        ListFolderResult listFolderResult = client.files().listFolder("");
        if (existAppFolder(listFolderResult)) {
            listFolderResult = client.files().listFolder(folderDropbox);
            setListFiles(listFolderResult);
            if (listFiles.isEmpty())
                message = functions.getstr(R.string.message_dropbox_05);
        } else
            message = functions.getstr(R.string.message_dropbox_05);
    }

    private DbxClientV2 getClient() {
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        // "dropbox" is the client identifier sent with every request made by this client.
        DbxRequestConfig config = new DbxRequestConfig("dropbox");
        if (accessToken != null)
            return new DbxClientV2(config, accessToken);
        else
            return null;
    }

    private String getEmail() {
        try {
            // This is a network call, and it is made from showDialogConnection and
            // showDialogBackups on the main thread.
            return client.users().getCurrentAccount().getEmail();
        } catch (DbxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            logMessage(e.getMessage());
            // On failure an empty email is shown, so the dialog still opens.
            return "";
        }
    }

    private String getExtension(String fileName) {
        int lengthFileName = fileName.length();
        // If the name has no dot, lastIndexOf gives -1 and index 0, so the whole name comes back.
        // "backup.db" gives index 7 and returns "db".
        int index = fileName.lastIndexOf(".") + 1;
        return fileName.substring(index, lengthFileName);
    }

    private String getFileDate(String fileName) {
        // A 22-character name ending in ".db" has 19 characters before the dot. substring(9, 19)
        // takes the ten characters just before ".db". Any other name gets an empty date.
        if (fileName.length() == 22) {
            String extension = getExtension(fileName);
            if (extension.equals("db")) {
                return fileName.substring(9, 19);
            }
        }
        return "";
    }

    /**
     * "database.db" is labelled as the user db and 22-character .db names as automatic. Any other
     * name is returned unchanged.
     */
    private String getFileType(String fileName) {
        // A null name comes back as null.
        if (fileName != null) {
            if (fileName.equals("database.db")) {
                return functions.getstr(R.string.user) + " db";
            }
            // "database.db" has 11 characters, so it never reaches this test.
            if (fileName.length() == 22) {
                String extension = getExtension(fileName);
                if (extension.equals("db")) {
                    fileName = functions.getstr(R.string.automatic);
                }
            }
        }
        return fileName;
    }

    private int getMessageConnection() {
        int messageId;
        // All three upload actions share one progress text, downloads use another, and listing
        // uses the last one.
        if (action == UPLOAD_DOCUMENT || action == UPLOAD_BACKUP || action == UPLOAD_AUTOMATIC_BACKUP)
            messageId = R.string.message_dropbox_01;
        else if (action == DOWNLOAD_BACKUP)
            messageId = R.string.message_dropbox_02;
        else
            messageId = R.string.message_progress_07;
        return messageId;
    }

    private boolean isLogged() {
        return preferences.getString(ACCESS_TOKEN, null) != null;
    }

    private void logMessage(String message) {
        Log.i(TAG, message);
    }

    private void restore(File file) {
        logMessage("restore(): " + fileName);
        BackupManager backupManager = new BackupManager(context);
        // The target is the app database file named "database", and copyFile writes the downloaded
        // backup over it.
        File fileTarget = new File(context.getDatabasePath("database").toString());
        if (backupManager.copyFile(file, fileTarget)) {
            // These views belong to this instance's own progress dialog, so restore needs
            // showDialogConnection to have run on the same instance.
            textMessage.setText(R.string.message_information_02);
            textFileName.setText(fileName);
            textFileName.setVisibility(View.VISIBLE);
            activityUpdateTables();
        } else
            textMessage.setText(R.string.message_attention_04);
    }

    private void setListFiles(ListFolderResult listFolderResult) {
        for (Metadata metadata : listFolderResult.getEntries()) {
            String fileName = metadata.getName();
            String extension = getExtension(fileName);
            // Only .db entries are kept. The final 0 is passed to ModelFileBackup as given.
            if (extension.equals("db")) {
                String fileDate = getFileDate(fileName);
                String fileFormat = getFileType(fileName);
                ModelFileBackup file = new ModelFileBackup(fileName, fileDate, fileFormat, 0);
                listFiles.add(file);
            }
        }
        // Pruning runs after every listing, so both getBackups and uploadBackup may delete old
        // automatic backups.
        cleanBackupFolder();
    }

    private void showDialogBackups() {
        logMessage("showDialogBackups()");
        DialogBackups dialogBackups = DialogBackups.newInstance(context, getEmail(), listFiles,
                file -> DropboxV2.onBackupSelected(this, file));
        dialogBackups.setType(R.string.dropbox, BackupManager.BACKUP_DROPBOX);
        dialogBackups.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    private void showDialogConnection() {
        logMessage("showDialogConnection()");
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        // The dialog can be dismissed by the user while the background task is still running.
        dlgProgress.setCancelable(true);
        dlgProgress.show();
        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dropbox);
        TextView textEmail = dlgProgress.findViewById(R.id.textEmail);
        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textFileName = dlgProgress.findViewById(R.id.textFileName);
        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        textEmail.setText(getEmail());
        textMessage.setText(getMessageConnection());
        // The close button stays hidden until updateUiAfterBackground shows it for non-automatic
        // actions.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new ActivityNavClickDispatcher(this, 7));
    }

    private void sortListFiles() {
        // Sorting ascending and then reversing leaves the newest dates first, which
        // cleanBackupFolder relies on to keep the first eight.
        Collections.sort(listFiles, DropboxV2::compareBackupDates);
        Collections.reverse(listFiles);
    }

    private void start() {
        // Allowing everything on the calling thread lets the main-thread getEmail calls reach the
        // network.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (isLogged()) {
            executeOnBackground();
            logMessage("Dropbox: app is linked.");
        } else {
            // The request is handed to the login screen through preferences rather than run now.
            startActivityLogin(context, action, file, fileName);
            logMessage("Dropbox: app isn't linked, open the ActivityLogin.");
        }
    }

    private void startActivityLogin(Context context, int action, File file, String fileName) {
        logMessage("startActivityLogin()");
        Intent intent = new Intent(context, ActivityDropboxLogin.class);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dropbox_action", action);
        editor.putString("file_name", fileName);
        editor.putBoolean("dropbox_show_message", false);
        if (file != null)
            editor.putString("file_output", file.getName());
        editor.apply();
        ((Activity) context).startActivity(intent);
    }

    private void uploadBackup() throws IOException, DbxException {
        logMessage("uploadBackup(): " + fileName);
        String filePathName = folderDropbox + fileName;
        InputStream inputStream = new FileInputStream(file);
        // OVERWRITE replaces a file already at this path. Because manual backups always use
        // "database.db", each new one replaces the last.
        client.files().uploadBuilder(filePathName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);

        // The folder is listed again after the upload so cleanBackupFolder can prune, with the new
        // file now counted among the entries.
        ListFolderResult result = client.files().listFolder("");
        if (existAppFolder(result)) {
            result = client.files().listFolder(folderDropbox);
            setListFiles(result);
        }

        message = functions.getstr(R.string.message_file_uploaded) + "\n\n" +
                fileName;
        // This is reached only when the upload and the listing did not throw, so a failed upload
        // records no backup date.
        backupManager.saveBackupDate(BackupManager.BACKUP_DROPBOX);
    }

    private void uploadDocument() throws IOException, DbxException {
        logMessage("uploadDocument(): " + fileName);
        String filePathName = folderDropbox + fileName;
        InputStream inputStream = new FileInputStream(file);
        client.files().uploadBuilder(filePathName).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
        message = functions.getstr(R.string.message_file_uploaded) + "\n\n" + fileName;
    }

    public void requestBackupList() {
        action = GET_BACKUPS_LIST;
        start();
    }

    public void startDownloadBackup(File file) {
        action = DOWNLOAD_BACKUP;
        this.file = file;
        fileName = file.getName();
        start();
    }

    public void startUploadBackup(File file, boolean isAutomatic) {
        this.file = file;
        action = isAutomatic ? UPLOAD_AUTOMATIC_BACKUP : UPLOAD_BACKUP;
        // Manual backups always go up as "database.db" and replace the previous one.
        fileName = isAutomatic ? file.getName() : "database.db";
        start();
    }

    public void startUploadFile(File file) {
        action = UPLOAD_DOCUMENT;
        this.file = file;
        fileName = file.getName();
        start();
    }

    public static void onConnectionCloseClick(DropboxV2 dropbox, View view) {
        dropbox.close();
    }

    public static void runBackgroundTask(DropboxV2 dropbox) {
        // Without a token the switch is skipped, but the main-thread update below still runs.
        if (dropbox.client != null) {
            try {
                switch (dropbox.action) {
                    case UPLOAD_DOCUMENT:
                        dropbox.uploadDocument();
                        break;
                    case UPLOAD_BACKUP:
                        dropbox.uploadBackup();
                        break;
                    case DOWNLOAD_BACKUP:
                        dropbox.downloadBackup();
                        break;
                    case GET_BACKUPS_LIST:
                        dropbox.getBackups();
                        break;
                    case UPLOAD_AUTOMATIC_BACKUP:
                        dropbox.logMessage("automatic backup");
                        dropbox.uploadBackup();
                        break;
                }
            } catch (DbxException | IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                dropbox.message = dropbox.context.getString(R.string.message_error_try_again) +
                        "\n\n" + e.getMessage();
                // Errors are recognised by their text. The first two patterns clear the stored
                // token, so the next attempt asks the user to log in.
                if (dropbox.message.contains("token is malformed"))
                    dropbox.clearKeyToken();
                if (dropbox.message.contains("oauth2-access-token"))
                    dropbox.clearKeyToken();
                // This replaces the error text with a message that points to the Dropbox entry
                // under settings.
                if (dropbox.message.contains("invalid_access_token"))
                    dropbox.message = dropbox.context.getString(R.string.message_dropbox_03) +
                            "\n\n" + dropbox.context.getString(R.string.title_settings) + "-" +
                            dropbox.context.getString(R.string.dropbox);
                dropbox.logMessage("Error: " + e.getMessage());
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // This is posted after success, failure or a null client alike, so the progress dialog
        // always gets a result.
        handler.post(new DropboxRunnable(dropbox, 0));
    }

    /**
     * Main thread. An automatic upload closes the dialog without waiting for the user. The backup
     * list opens only when it has entries. A finished download asks for confirmation before
     * restoring.
     */
    public static void updateUiAfterBackground(DropboxV2 dropbox) {
        dropbox.textMessage.setText(dropbox.message);
        dropbox.progressAction.setVisibility(View.GONE);
        // Automatic uploads get no close button or follow-up dialog.
        if (dropbox.action == UPLOAD_AUTOMATIC_BACKUP)
            dropbox.dlgProgress.dismiss();
        else {
            dropbox.buttonClose.setVisibility(View.VISIBLE);
            if (dropbox.action == GET_BACKUPS_LIST && !dropbox.listFiles.isEmpty())
                dropbox.showDialogBackups();
            if (dropbox.action == DOWNLOAD_BACKUP && dropbox.downloaded)
                dropbox.dialogConfirmRestore();
        }
    }

    public static void onRestoreConfirmClick(DropboxV2 dropbox, Dialog dialog, View view) {
        dialog.dismiss();
        // This restores the file this instance downloaded, which is the same file downloadBackup
        // wrote.
        dropbox.restore(dropbox.file);
    }

    public static void onRestoreCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onBackupSelected(DropboxV2 dropbox, ModelFileBackup file) {
        if (file != null) {
            BackupManager backupManager = new BackupManager(dropbox.context);
            File fileDownload = backupManager.getFileContainer(file.getFileName());
            // The download runs on a fresh instance with its own state and progress dialog, going
            // through start and the login check again.
            DropboxV2 dropboxDownload = new DropboxV2(dropbox.context);
            dropboxDownload.startDownloadBackup(fileDownload);
        } else {
            // A null selection means the list was dismissed, so the connection dialog and any
            // login screen are closed.
            dropbox.close();
        }
    }

}
