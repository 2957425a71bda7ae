/*
 * Finds backup files on the device and lets the user restore or delete them. executeOnBackground
 * shows a progress dialog and runs the search through a single-thread executor. searchBackups
 * stores the found list, or the error message and a false flag, and then posts a runnable to the
 * main looper. onSearchFinished dismisses the progress dialog and shows either the backup list or
 * an error. Picking a backup opens a confirm dialog that leads to restore, which then checks the
 * restored tables. The context must be a FragmentActivity, since it is cast to open dialogs and
 * start activities.
 */
package mic.app.gastosdecompras.files;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.SearchBackupsCallbacks;
import listeners.SearchBackupsRunnable;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityUpdateTables;
import mic.app.gastosdecompras.activities.ActivityClickDispatcher;
import mic.app.gastosdecompras.activities.DismissDialogListener;
import mic.app.gastosdecompras.dialogs.DialogBackups;
import mic.app.gastosdecompras.models.ModelFileBackup;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Utilities;

public class SearchBackupsOnDevice {
    private static final String TAG = "SEARCH_BACKUPS";
    private final BackupManager backupManager;

    private final Context context;
    private final CustomDialog customDialog;
    private ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced only when getBackupFiles returns normally; on failure the
     * earlier list stays.
     */
    private List<ModelFileBackup> listFiles;
    private String message;
    /**
     * Starts true; only a failed search sets it false, and nothing sets it back.
     */
    private boolean success;

    public SearchBackupsOnDevice(Context ctx) {
        success = true;
        listFiles = new ArrayList<>();
        context = ctx;
        customDialog = new CustomDialog(context);

        backupManager = new BackupManager(context);
    }

    public void executeOnBackground() {
        progressDialog = ProgressDialog.show(context,
                context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_05));
        progressDialog.setCancelable(false);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new SearchBackupsRunnable(this, 0));
        executor.shutdown();
    }

    /**
     * A RuntimeException from the backup manager is caught here, so the post below still runs and
     * the progress dialog still gets dismissed. The error text becomes the body of the error
     * dialog.
     */
    private void searchBackups(){
        try {
            listFiles = backupManager.getBackupFiles();
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(TAG, "error: " + e.getMessage());
            message = e.getMessage();
            success = false;
        }
        new Handler(Looper.getMainLooper()).post(
                new SearchBackupsRunnable(this, 1));
    }

    public static void searchBackups(SearchBackupsOnDevice searchBackupsOnDevice) {
        searchBackupsOnDevice.searchBackups();
    }

    private void onSearchFinished(){
        progressDialog.dismiss();

        if (success) {
            dialogBackups();
        } else {
            customDialog.createDialog(
                    R.string.message_error_try_again,
                    message,
                    R.layout.dialog_attention);
        }
    }

    public static void onSearchFinished(SearchBackupsOnDevice searchBackupsOnDevice) {
        searchBackupsOnDevice.onSearchFinished();
    }

    private void dialogBackups() {
        // One callbacks object handles selection, and a second one handles the delete button. The
        // dialog lists the files found by the search.
        DialogBackups backups = DialogBackups.newInstance(context, "", listFiles, new SearchBackupsCallbacks(this));
        backups.setType(R.string.device, BackupManager.BACKUP_DEVICE);
        backups.setOnButtonDeletePressed(new SearchBackupsCallbacks(this));
        backups.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    public static void openDeleteDialog(SearchBackupsOnDevice searchBackupsOnDevice) {
        searchBackupsOnDevice.showDialogDeleteBackups();
    }

    /**
     * A null selection does nothing; otherwise the restore confirm dialog opens for that file
     * name.
     */
    private void onBackupSelected(ModelFileBackup modelFileBackup) {
        if (modelFileBackup != null) {
            showDialogRestoreBackup(modelFileBackup.getFileName());
        }
    }

    public static void onBackupSelected(
            SearchBackupsOnDevice searchBackupsOnDevice,
            ModelFileBackup modelFileBackup) {
        searchBackupsOnDevice.onBackupSelected(modelFileBackup);
    }

    /**
     * If the restored database has a movimientos table, ActivityUpdateTables is started. Otherwise
     * any movement whose fk_user differs from the current user's key brings up a warning dialog.
     * The user key is joined into the SQL text directly.
     */
    private void activityUpdateTables() {
        DatabaseV2 database = new DatabaseV2(context);
        if (database.isTableExists("movimientos")) {
            Activity activity = ((Activity) context);
            Intent intentUpdateDB = new Intent(context, ActivityUpdateTables.class);
            activity.startActivity(intentUpdateDB);
        } else {
            String query = "SELECT * FROM movements";
            query += " WHERE fk_user != " + new Utilities(context).getPkUser();
            Cursor cursor = new DatabaseV2(context).getCursor(query);
            // moveToFirst is true when at least one such row exists, so one warning covers any
            // number of them.
            if(cursor.moveToFirst()){
                customDialog.createDialog(
                        R.string.detail,
                        "En el repaldo que se rescato hay informacion de otro usuario...",
                        R.layout.dialog_attention);
            }
            cursor.close();
        }
    }

    //*************************** dialog backups ********************************
    private void restore(String backupName) {
        // restoreBackup returns a success flag, and the table check runs only after a successful
        // restore.
        boolean result = backupManager.restoreBackup(backupName);

        if (result) {
            customDialog.createDialog(
                    R.string.message_information_02,
                    "",
                    R.layout.dialog_information);
            activityUpdateTables();
        } else {
            customDialog.createDialog(
                    R.string.message_attention_04,
                    "",
                    R.layout.dialog_attention);
        }
    }

    private void showDialogDeleteBackups() {
        // build dialog
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        // set data
        textBody.setText(R.string.message_question_10);

        // implements button listeners
        buttonOk.setOnClickListener(view -> confirmDelete(dialog, view));

        buttonClose.setOnClickListener(new DismissDialogListener(dialog, 9));
    }

    /**
     * Dismisses the dialog; the view argument is not used.
     */
    public static void cancelDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /** @noinspection unused*/
    public static void confirmDelete(
            SearchBackupsOnDevice searchBackupsOnDevice,
            Dialog dialog,
            View view) {
        searchBackupsOnDevice.confirmDelete(dialog, view);
    }

    /** @noinspection unused*/
    private void confirmDelete(Dialog dialog, View v) {
        // The toast appears before the delete runs. The local list is also cleared, so it no
        // longer names the deleted files.
        Toast.makeText(context, R.string.message_toast_15, Toast.LENGTH_LONG).show();
        backupManager.deleteBackups();
        listFiles.clear();
        dialog.dismiss();
    }

    private void showDialogRestoreBackup(String backupName) {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        // set data
        textBody.setText(R.string.message_question_04);

        // implements button listeners
        buttonOk.setOnClickListener(
                new ActivityClickDispatcher(this, dialog, backupName, 3));

        buttonClose.setOnClickListener(new DismissDialogListener(dialog, 10));
    }

    /**
     * Same as cancelDialog: only dismisses the dialog.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /** @noinspection unused*/
    public static void confirmRestore(
            SearchBackupsOnDevice searchBackupsOnDevice,
            Dialog dialog,
            String backupName,
            View view) {
        searchBackupsOnDevice.confirmRestore(dialog, backupName, view);
    }

    private void confirmRestore(Dialog dialog, String backupName, View v) {
        // Closes the confirm dialog first, then restores; restore shows its own result dialog.
        dialog.dismiss();
        restore(backupName);
    }

}
