/*
 * Drives a database screen that creates or restores backups on the device, Google Drive, Dropbox
 * or by email, resets the data, shows table statistics and toggles automatic backups. onCreateView
 * builds the helpers and wires the buttons; create and search both open a dialog whose tapped row
 * index is passed as the option to execute, which routes to the matching storage method. Dropbox
 * work may leave the app and come back, so onResume reads a preference flag set elsewhere to
 * finish it. A hidden tap counter on the version text in the details dialog leads to filling the
 * database with test data.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.adapters.AdapterBackupOption;
import mic.app.gastosdecompras.dropbox.DropboxV2;
import mic.app.gastosdecompras.files.BackupManager;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.files.FillDatabase;
import mic.app.gastosdecompras.files.ResetDatabase;
import mic.app.gastosdecompras.files.SearchBackupsOnDevice;
import mic.app.gastosdecompras.google.DriveV3;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.json.Delete;
import mic.app.gastosdecompras.models.ModelImageText;
import mic.app.gastosdecompras.server.ServerApi;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;

public class FragmentDatabase extends Fragment {

    /**
     * Action codes passed to showDialogBackup and execute; they also pick the dialog title and
     * whether the email row is listed.
     */
    private static final int BACKUP_CREATE = 0;
    private static final int BACKUP_SEARCH = 1;
    private static final String BACKUP_NAME = "database.db";
    /**
     * Markers passed through getCount to DatabaseV2.getCount to ask for the column or the row
     * total of a table.
     */
    private static final String COLUMN = "_COLUMN_";
    private static final String ROW = "_ROW_";
    private static final String TAG = "FRAGMENT_DATABASE";

    private Context context;
    private Activity activity;
    private Functions functions;
    private CustomDialog customDialog;
    private DatabaseV2 database;
    private SharedPreferences preferences;
    private BackupManager backupManager;
    private Utilities utilities;
    private Button buttonCreate, buttonSearch, buttonReset, buttonDetails;
    /**
     * Lets onResume tell the first resume, which only records analytics, from returns to the
     * screen, which may finish a pending Dropbox step.
     */
    private boolean isFirstOpen = true;
    /**
     * Starts at 1 so the third tap on the version text is the first that reaches the test-data
     * checks; it is never reset while the fragment lives.
     */
    private int counter = 1;

    public FragmentDatabase() {
        super(R.layout.fragment_database);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity, because the cast fails otherwise; drive and activateTest
        // use it to start DriveV3 and to check isFinishing.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_database, container, false);
        // Every helper is created here, so the button handlers and later onResume calls depend on
        // this having run first.
        context = container.getContext();
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        database = new DatabaseV2(context);
        backupManager = new BackupManager(context);
        utilities = new Utilities(context);
        CheckBox checkBackup = view.findViewById(R.id.checkBackup);
        TextView textLastBackup = view.findViewById(R.id.textLastBackup);
        // The checkbox mirrors the stored preference, and setAutomaticBackup writes every change
        // back to the same key.
        checkBackup.setChecked(preferences.getBoolean("automatic_backup", false));

        // Button handlers
        buttonCreate = view.findViewById(R.id.buttonCreate);
        buttonSearch = view.findViewById(R.id.buttonSearch);
        buttonReset = view.findViewById(R.id.buttonReset);
        buttonDetails = view.findViewById(R.id.buttonDetails);

        // Show details of the last backup
        textLastBackup.setText(backupManager.getBackupDate());

        // Set events
        checkBackup.setOnCheckedChangeListener(this::setAutomaticBackup);
        buttonCreate.setOnClickListener(v -> createBackupClick());
        buttonSearch.setOnClickListener(v -> searchBackupClick());
        buttonReset.setOnClickListener(v -> showDialogReset());
        buttonDetails.setOnClickListener(v -> showDialogDetails());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation never handles the Dropbox flag; only later resumes do.
        if (isFirstOpen) {
            new SetAnalytics(context);
            isFirstOpen = false;
        } else {
            if (preferences.getBoolean("dropbox_continue", false)) {
                // The flag is cleared before acting so the pending Dropbox step runs once, even if
                // the screen resumes again.
                preferences.edit().putBoolean("dropbox_continue", false).apply();
                int action = preferences.getInt("dropbox_action", 0);
                // A stored action of 4 requests the backup list, and any other value, including
                // the default 0, uploads a backup.
                if (action == 4) {
                    getBackupListFromDropbox();
                } else {
                    uploadToDropbox();
                }
            }
        }
    }


    /**
     * Get backup options list for search or create
     *
     * @param action search: 1 or create: 0
     */
    private void showDialogBackup(int action) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_backup);
        ListView listBackups = dialog.findViewById(R.id.listBackups);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        // Row order in this list is the option number execute expects, so position 2 means Dropbox
        // in both actions.
        List<ModelImageText> data = getListOptions(action);
        titleDialog.setText(action == BACKUP_CREATE ? R.string.database_backup : R.string.database_search);
        listBackups.setAdapter(new AdapterBackupOption(context, data));

        // Set click listener
        listBackups.setOnItemClickListener((parent, view, position, id) -> {
            // The chooser is closed before execute runs, so it is gone before any plan-required or
            // attention dialog it opens.
            dialog.dismiss();
            execute(action, position);
        });

        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }


    /**
     * Create or search backups
     *
     * @param action: Search or create
     * @param option: 0 local 1 Google drive 2 Dropbox 3 Email
     */
    public void execute(int action, int option) {
        Log.i(TAG, "execute()");

        // Disable buttons for a while
        if (option != BACKUP_CREATE) {
            setEnableButtons(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> setEnableButtons(true), 3000);
        }

        // Redirect to dialog plan
        boolean validation = validationSubscription();
        Log.i(TAG, "validationSubscription " + validation);
        // The device option is never blocked; the others show the plan dialog only when
        // validationSubscription holds, meaning logged in, a nonzero finish value and no plan.
        if (option != BACKUP_CREATE && !functions.hasPlan() && validation) {
            customDialog.showDialogPlanRequired();
            return;
        }

        if (action == BACKUP_CREATE) {
            switch (option) {
                case 0:
                    saveBackupOnDevice();
                    break;
                case 1:
                    drive(DriveV3.UPLOAD_FILE);
                    break;
                case 2:
                    uploadToDropbox();
                    break;
                case 3:
                    sendMailByServer();
                    break;
            }
        } else {
            // Search works only while logged out; when logged in, every search option shows the
            // same attention message instead.
            Utilities utilities = new Utilities(context);
            // Searching backups is only available while not logged in
            if (action == BACKUP_SEARCH && !utilities.isLogged()) {
                switch (option) {
                    case 0:
                        new SearchBackupsOnDevice(context).executeOnBackground();
                        break;
                    case 1:
                        drive(DriveV3.GET_FILE_LIST);
                        break;
                    case 2:
                        getBackupListFromDropbox();
                        break;
                }
            } else {
                customDialog.createDialog(R.string.message_attention_31, "", R.layout.dialog_attention);
            }
        }
    }


    /**
     * Create backup of database on local storage
     */
    private void saveBackupOnDevice() {
        //Create backup
        String[] backupCreated = backupManager.createBackupOnDevice(BACKUP_NAME);
        // Index 0 holds the status and index 2 the text shown in either dialog, whether the backup
        // succeeded or failed.
        if (backupCreated[0].equals("success")) {
            customDialog.createDialog(R.string.message_information_04, backupCreated[2], R.layout.dialog_information);
        } else {
            customDialog.createDialog(R.string.message_attention_21, backupCreated[2], R.layout.dialog_attention);
        }
    }

    /**
     * Send Email by server
     */
    private void sendMailByServer() {
        Log.i(TAG, "sendMailByServer()");
        // A temporary copy of the database is sent, not the live file; a null copy shows the
        // failure dialog with the backup name.
        File tempFile = backupManager.createBackupTemp(BACKUP_NAME);
        if (tempFile != null) {
            Intent sendMail = new Intent(context, ServerApi.class);
            sendMail.putExtra("server_action", 5);
            sendMail.putExtra("server_file_path", tempFile.getAbsolutePath());
            context.startActivity(sendMail);
        } else {
            customDialog.createDialog(R.string.message_attention_21, BACKUP_NAME, R.layout.dialog_attention);
        }
    }

    /**
     * Dropbox: Upload backup to Dropbox
     */
    private void uploadToDropbox() {
        Log.i(TAG, "Save backup on Dropbox...");
        // Uploads the live database file returned by BackupManager rather than a temporary copy.
        new DropboxV2(context).startUploadBackup(backupManager.getFileDatabase(), false);
    }

    /**
     * Dropbox: Request backup list to Dropbox
     */
    private void getBackupListFromDropbox() {
        Log.i(TAG, "Get file list from Dropbox...");
        new DropboxV2(context).requestBackupList();
    }

    /**
     * Google drive: Open activity to upload a backup or list backups
     */
    private void drive(int action) {
        Intent intentCreateFile = new Intent(activity, DriveV3.class);
        intentCreateFile.putExtra("drive_action", action);

        // Only uploads need the file name and absolute path; a list request carries just the
        // action code.
        if (action == DriveV3.UPLOAD_FILE) {
            File fileBackup = backupManager.getFileDatabase();
            intentCreateFile.putExtra("file_drive", BACKUP_NAME);
            intentCreateFile.putExtra("file_path", fileBackup.getAbsolutePath());
            Log.i(TAG, "Save backup on Google Drive...");
        } else {
            Log.i(TAG, "Get file list from Google Drive...");
        }

        context.startActivity(intentCreateFile);
    }

    /**
     * Show database details
     */
    public void showDialogDetails() {
        //Dialog to database details
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_database_details);
        TextView totalMovementsRow = dialog.findViewById(R.id.database_row_1),
                totalCategoriesRow = dialog.findViewById(R.id.database_row_2),
                totalProjectsRow = dialog.findViewById(R.id.database_row_3),
                totalMovementsColumn = dialog.findViewById(R.id.database_col_1),
                totalCategoriesColumn = dialog.findViewById(R.id.database_col_2),
                totalProjectsColumn = dialog.findViewById(R.id.database_col_3);

        // Set data to dialog
        totalMovementsRow.setText(getCount("movements", ROW));
        totalCategoriesRow.setText(getCount("categories", ROW));
        totalProjectsRow.setText(getCount("projects", ROW));
        totalMovementsColumn.setText(getCount("movements", COLUMN));
        totalCategoriesColumn.setText(getCount("categories", COLUMN));
        totalProjectsColumn.setText(getCount("projects", COLUMN));

        // Database version
        TextView textVersion = dialog.findViewById(R.id.textVersion);
        textVersion.setText(functions.getstr(R.string.database_version) + " " + database.getVersion());
        // Tapping the version text feeds the hidden counter in activateTest and passes this dialog
        // so it can be closed later.
        textVersion.setOnClickListener(v -> activateTest(dialog));
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Show reset options dialog
     */
    public void showDialogReset() {
        //Dialog reset
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_reset);
        ImageButton buttonOK = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);
        buttonOK.setOnClickListener(v -> confirmResetClick(dialog));
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Execute reset database (server or local)
     *
     * @param dialog Dialog to be cancelled
     */
    public void confirmResetClick(Dialog dialog) {
        Utilities utilities = new Utilities(context);
        // Logged-out users reset the local database in the background and the dialog closes at
        // once; logged-in users reset through Delete, and the dialog closes only when its callback
        // fires.
        if(!utilities.isLogged()) {
            new ResetDatabase(context).executeOnBackground();
            dialog.dismiss();
        } else {
            new Delete(context).resetDb(data -> dialog.dismiss());
        }
    }

    /**
     * Return true if your subscription has finished
     */
    private boolean validationSubscription() {
        // Example: logged in, finish value 5 and no plan gives true; logged out always gives
        // false.
        return utilities.isLogged() && utilities.getFinish() != 0 && !functions.hasPlan();
    }

    /**
     * Redirect to backup creation
     */
    public void createBackupClick() {
        showDialogBackup(BACKUP_CREATE);
    }

    /**
     * Redirect to backup restore
     */
    public void searchBackupClick() {
        showDialogBackup(BACKUP_SEARCH);
    }

    /**
     * Get item count
     *
     * @param table table name
     * @param type _ROW_ or _COLUMN_
     * @return count number
     */
    private String getCount(String table, String type) {
        // Converted to a String because TextView.setText with an int would read the number as a
        // string resource id.
        return String.valueOf(database.getCount(table, type));
    }


    /**
     * Save the automatic backup preference
     */
    private void setAutomaticBackup(View view, boolean value) {
        preferences.edit().putBoolean("automatic_backup", value).apply();
    }

    /**
     * Activate test data
     *
     * @param dialog Dialog to be closed
     */
    public void activateTest(Dialog dialog) {
        Log.i(TAG, "activateTest()");
        // Taps 1 and 2 only raise the counter from 1 to 3; the third and every later tap run the
        // checks below.
        if (counter < 3) {
            counter++;
        } else {
            // Test data is offered only when movements is empty; otherwise an attention dialog
            // reports it as already active.
            if (!database.isTableEmpty("movements")) {
                // Is active
                customDialog.createDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
            } else {
                // Not active
                if (!activity.isFinishing()) {
                    showDialogActivateTest(dialog);
                }
            }
        }
    }

    private void setEnableButtons(boolean value) {
        buttonCreate.setEnabled(value);
        buttonSearch.setEnabled(value);
        buttonReset.setEnabled(value);
        buttonDetails.setEnabled(value);
    }

    /**
     * Show dialog to activate test data
     *
     * @param dialogDetails Dialog to be closed
     */
    private void showDialogActivateTest(Dialog dialogDetails) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView dialogBody = dialog.findViewById(R.id.textBody);
        ImageButton buttonOK = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        dialogBody.setText("Activate test mode?");
        buttonOK.setOnClickListener(v -> confirmActivateTest(dialogDetails, dialog));
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Closes both the details and confirm dialogs before filling the database in the background.
     */
    public void confirmActivateTest(Dialog dialogDetails, Dialog dialog) {
        dialogDetails.dismiss();
        dialog.dismiss();
        new FillDatabase(context).executeOnBackground();
    }

    /**
     * Get custom list options
     *
     * @param type Validate for create backups
     */
    private List<ModelImageText> getListOptions(int type) {
        List<ModelImageText> backupOptions = new ArrayList<>();
        backupOptions.add(add(R.string.device, R.drawable.cellphone_medium, false));
        backupOptions.add(add(R.string.drive, R.drawable.drive_medium, true));
        backupOptions.add(add(R.string.dropbox, R.drawable.dropbox_medium, true));

        // Show only when creating a backup
        if (type == BACKUP_CREATE) backupOptions.add(add(R.string.email, R.drawable.email_medium, true));

        return backupOptions;
    }

    /**
     * Add locked text if necessary
     */
    private ModelImageText add(int string, int icon, boolean validate) {
        String plan = " (";
        plan += functions.getstr(R.string.dialog_plan) + ")";
        String value = functions.getstr(string);

        if (utilities.isLogged()) {
            // Logged in, the mark needs a nonzero finish value and no plan; logged out, no plan
            // alone is enough.
            if (utilities.getFinish() != 0 && !functions.hasPlan()) {
                return new ModelImageText(value + (validate ? plan : ""), icon);
            }
        } else {
            if (!functions.hasPlan()) {
                return new ModelImageText(value + (validate ? plan : ""), icon);
            }
        }

        return new ModelImageText(value, icon);
    }
}
