/*
 * Creates, lists, restores and deletes copies of the app's database file and records when the last
 * backup happened. createAutomaticBackup compares a stored date with today. When they differ,
 * sendBackupTo picks the destination from preferences and generateBackup copies the database into
 * the backups folder under a dated name. The result may then go to the Drive activity or the
 * Dropbox uploader. saveBackupDate writes the date, time and place keys that getBackupDate reads
 * back, and the daily key that gates the next automatic run.
 */
package mic.app.gastosdecompras.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.dropbox.DropboxV2;
import mic.app.gastosdecompras.google.DriveV3;
import mic.app.gastosdecompras.models.ModelFileBackup;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.NetworkState;

public class BackupManager {

    private static final String TAG = "BACKUP_MANAGER";

    /**
     * Destination codes stored under the backup_send_to preference and passed to saveBackupDate;
     * 0, the device, is also the default when the preference is unset.
     */
    public static final int BACKUP_DEVICE = 0;
    public static final int BACKUP_DRIVE = 1;
    public static final int BACKUP_DROPBOX = 2;
    public static final int BACKUP_EMAIL = 3;
    public static final int BACKUP_SERVER = 4;

    /**
     * Values of the backup_connection preference: 0 uploads only on Wi-Fi, 1 on any network; any
     * other value means no automatic cloud upload starts.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    private final Context context;
    private final Activity activity;
    private final Functions functions;
    private final File folderBackups;
    private final File folderTemporary;
    private final SharedPreferences preferences;
    private final File fileDatabase;
    private final FileManager fileManager;


    public BackupManager(Context context) {

        // The cast throws ClassCastException unless the context is an Activity; the Activity is
        // used to build the Drive intent.
        this.activity = (Activity) context;
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        // Path of the live database file named database; backups copy from it and restores
        // overwrite it.
        fileDatabase = new File(context.getDatabasePath( "database").toString());
        fileManager = new FileManager(context);
        // Both folders sit under the app-specific external files directory, and FileManager's
        // constructor creates them if missing.
        folderBackups = fileManager.getBackupsFolder();
        folderTemporary = fileManager.getTemporaryFolder();
    }

    //region AUTOMATIC BACKUP

    private File generateBackup() {

        Log.i(TAG, "generateBackup()");

        DatabaseV2 database = new DatabaseV2(context);
        String fileDate = functions.getDate();

        // backup name
        String nameFile = "database";
        // Expected length of the string from functions.getDate; for any other length the name
        // stays plain database with no extension.
        int lenDate = 10;

        if (fileDate.length() == lenDate){

            String day = functions.doubleDigit(functions.getDayInteger(fileDate));
            String month = functions.doubleDigit(functions.getMonthInteger(fileDate));

            // When doubleDigit yields two characters, database-, a four-digit year, two two-digit
            // parts and .db make 22 characters. That passes the 20-character filter in
            // FileManager.cleanFolderBackups, while database.db, at 11, does not.
            nameFile += "-" + functions.getYearInteger(fileDate) + "-" + month + "-" + day + ".db";
        }

        File fileBackup = null;

        // While the movements table is empty no backup is made, null is returned and no date is
        // saved, so createAutomaticBackup tries again on its next call.
        if (!database.isTableEmpty("movements")) {

            fileBackup = new File(folderBackups, nameFile);

            Log.i(TAG, "backup: " + fileBackup.getPath());

            // An existing file with today's name is not copied again, but its File is still
            // returned, so a later upload on the same day resends that file.
            if (!fileBackup.exists()){

                // copy database
                Log.i(TAG, "Trying to copy...");
                boolean isCopy = copyFile(fileDatabase, fileBackup);

                if (isCopy) {
                    // A successful copy records the device as the place and today as the daily
                    // marker, even when the backup was generated for a cloud upload.
                    saveBackupDate(BACKUP_DEVICE);
                }
                else {
                    // A failed copy returns null, which both upload methods treat as nothing to
                    // send.
                    fileBackup = null;
                }
            }
        }

        return fileBackup;
    }

    private void sendBackupTo() {

        // Both preferences default to 0, meaning the device destination and Wi-Fi only.
        int backupDestination = preferences.getInt("backup_send_to", 0);
        int backupConnection = preferences.getInt("backup_connection", 0);
        NetworkState networkState = new NetworkState(context);

        Log.i(TAG, "sendBackupTo(): " + backupDestination);

        switch (backupDestination){

            case BACKUP_DEVICE:
                Log.i(TAG, "Backup on device...");
                generateBackup();
                break;

            case BACKUP_DRIVE:
                // Cloud destinations do anything only when functions.hasPlan is true; otherwise no
                // backup file is generated.
                if (functions.hasPlan()){

                    Log.i(TAG, "Backup on drive...");

                    // The two connection checks exclude each other because backupConnection holds
                    // one value, so at most one upload starts; with no suitable network no backup
                    // file is made.
                    if (backupConnection == CONNECTION_ONLY_WIFI && networkState.isWiFiAvailable()){

                        Log.i(TAG, "wifi is available...");
                        uploadToDrive(generateBackup());
                    }

                    if (backupConnection == CONNECTION_WIFI_OR_CELLULAR && networkState.isNetworkAvailable()){

                        Log.i(TAG, "network is available...");
                        uploadToDrive(generateBackup());
                    }
                }
                break;

            case BACKUP_DROPBOX:
                if (functions.hasPlan()){

                    Log.i(TAG, "Backup on dropbox...");

                    if (backupConnection == CONNECTION_ONLY_WIFI && networkState.isWiFiAvailable()){

                        Log.i(TAG, "wifi is available...");
                        uploadToDropbox(generateBackup());
                    }

                    if (backupConnection == CONNECTION_WIFI_OR_CELLULAR && networkState.isNetworkAvailable()){

                        Log.i(TAG, "network is available...");
                        uploadToDropbox(generateBackup());
                    }
                }
                break;

            // Email and server destinations do no work here, so the daily marker is not updated
            // and every later call comes back to this branch.
            case BACKUP_EMAIL:
                break;

            case BACKUP_SERVER:
                break;
        }
    }

    private void uploadToDrive(File fileBackup) {

        Log.i(TAG, "uploadToDrive()");

        Intent intent;

        if (fileBackup != null){

            // The backup goes to the DriveV3 activity through extras holding the file name, its
            // absolute path and the automatic-upload action.
            intent = new Intent(activity, DriveV3.class);
            intent.putExtra("file_drive", fileBackup.getName());
            intent.putExtra("file_path", fileBackup.getAbsolutePath());
            intent.putExtra("drive_action", DriveV3.UPLOAD_AUTOMATIC_BACKUP);

            context.startActivity(intent);
        }
    }

    private void uploadToDropbox(File fileBackup) {

        if (fileBackup != null){

            DropboxV2 dropboxV2 = new DropboxV2(context);
            dropboxV2.startUploadBackup(fileBackup, true);
        }
    }

    //endregion

    // files

    public final ArrayList<ModelFileBackup> getBackupFiles() {

        // listFiles returns null if the folder is missing or unreadable, and the checks below turn
        // that into an empty list.
        File[] files = folderBackups.listFiles();
        if (files != null && files.length > 0){
            // compareFilesByDate orders newest first, so recent backups head the list.
            Arrays.sort(files, FileManager::compareFilesByDate);
        }

        ArrayList<ModelFileBackup> backupList = new ArrayList<>();

        if (files != null && folderBackups.exists() && files.length > 0) {

            for (File fileBackup : files) {

                if (fileBackup.isFile()) {

                    // get the file extension
                    String nameFile = fileBackup.getName();
                    String pathFile = fileBackup.getAbsolutePath();
                    // If the path has no dot at all, lastIndexOf gives -1 and the whole path is
                    // compared, which never equals db.
                    String typeOfFile = pathFile.substring(pathFile.lastIndexOf(".") + 1);

                    // database.db is labelled as a user backup and any other .db file as
                    // automatic; directories and files with other extensions are left out.
                    if (nameFile.equals("database.db")){
                        backupList.add(new ModelFileBackup(fileBackup, functions.getstr(R.string.user) + " db"));
                    }
                    else if (typeOfFile.equals("db")){
                        backupList.add(new ModelFileBackup(fileBackup, functions.getstr(R.string.automatic) + " db"));
                    }
                }
            }
        }

        return backupList;
    }

    public final void deleteBackups() {

        // Every entry in the backups folder is deleted, not only .db files; failed deletes, such
        // as non-empty subfolders, are ignored.
        if (folderBackups.exists()){

            // search for the backup files
            File[] backupFiles = folderBackups.listFiles();

            if (backupFiles != null && backupFiles.length > 0){

                // if exists files, delete one by one
                for (File fileToDelete: backupFiles){
                    fileToDelete.delete();
                }
            }
        }
    }

    public final boolean restoreBackup(String selectedBackupFile) {

        boolean result = false;

        // Any name containing .db anywhere passes; it is resolved inside the backups folder and
        // copied over the live database file. Without .db, false is returned and nothing is
        // touched.
        if (selectedBackupFile.contains(".db")){

            File selectedFile = new File(folderBackups, selectedBackupFile);
            File targetFile = fileDatabase;
            result = copyFile(selectedFile, targetFile);
        }

        return result;
    }

    public boolean copyFile(File source, File destination) {

        // Copies / export the database to external storage
        try {
            // The copy runs only when the backups folder is writable, whatever the destination,
            // including restores into the database path; otherwise false is returned.
            if (folderBackups.canWrite()) {

                if (!destination.exists()){
                    destination.createNewFile();
                }

                // FileOutputStream truncates the destination first, transferFrom copies src.size()
                // bytes from position 0, and try-with-resources closes both channels even if the
                // transfer throws.
                try (FileChannel src = new FileInputStream(source).getChannel();
                     FileChannel dst = new FileOutputStream(destination).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                return true; // transfer is successful
            }

        } catch (Exception e) {
            // Any exception, such as a missing source file, is logged and becomes a false result.
            Log.i(TAG, e.getMessage() + "");
        }

        return false; // transfer fail
    }

    public void createAutomaticBackup() {

        String dateToday = functions.getDate();

        Log.i(TAG, "createAutomaticBackups()");

        // With no saved date the default never matches a real date, so the first run starts a
        // backup.
        String dateSaved = preferences.getString("automatic_backup_daily", "");

        // The check compares the date strings as returned by functions.getDate, so once a backup
        // has saved today's date, further calls that day do nothing.
        if (!dateSaved.equals(dateToday)){

            // today is necessary a new backup
            Log.i(TAG, "PERIOD_DAILY: " + dateSaved + " != " + dateToday);
            sendBackupTo();
        }
        else {
            Log.i(TAG, "PERIOD_DAILY: today is not necessary...");
        }
    }

    public String[] createBackupOnDevice(String fileName) {

        // Starts as success; only a failed copy switches both type and message to the error pair.
        String type = "success";
        String message = functions.getstr(R.string.message_information_04);

        // backup location
        File fileBackup = new File(folderBackups, fileName);

        // copy database
        boolean isCopy = copyFile(fileDatabase, fileBackup);

        if (!isCopy) {
            type = "error";
            message = functions.getstr(R.string.message_attention_21);
        }

        // string[]{TYPE_CODE, SUCCEED_MESSAGE, FILEPATH}
        return new String[]{type, message, fileBackup.toString()};
    }

    public File createBackupTemp(String fileName) {

        File fileBackup;

        // Null is returned when the temporary folder does not exist. Otherwise the file is
        // returned whether or not the copy worked, because the copy result is discarded.
        if (folderTemporary.exists()){

            fileBackup = new File(folderTemporary, fileName);

            // create the temp file
            //noinspection ResultOfMethodCallIgnored
            copyFile(fileDatabase, fileBackup);

            return fileBackup;
        }

        return null;
    }

    public String getBackupDate() {

        String lastBackup = preferences.getString("last_backup_date", "");
        String lastBackupTime = preferences.getString("last_backup_time", "");
        String lastBackupPlace = preferences.getString("last_backup_place", "");

        // The text has three lines: a heading, the formatted date with the time, and the place in
        // parentheses, all from the values saveBackupDate stored.
        String lastBackupText = functions.getstr(R.string.database_backup_last) + "\n"
                + functions.getDateToDisplay(lastBackup) + ", "
                + lastBackupTime + "\n" + " ("
                + lastBackupPlace + ")";

        // An empty saved date means no backup was ever recorded, so the whole text becomes the
        // no-backup message.
        if (lastBackup.isEmpty()) {
            lastBackupText = functions.getstr(R.string.database_no_backup);
        }

        return lastBackupText;
    }

    public File getFileContainer(String fileName) {

        File file = new File(folderTemporary, fileName);

        try {
            // createNewFile makes an empty file only if none exists; an existing file is returned
            // unchanged, and after an I/O error the File is still returned once a toast is shown.
            file.createNewFile();
        } catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error: " + e.getMessage());
        }

        return file;
    }

    public File getFileDatabase() {
        return fileDatabase;
    }

    public void saveBackupDate(int destination) {

        // save the date for display the last backup
        Log.i(TAG, "saveBackupDate()");

        // Any destination other than Drive or Dropbox, including the device, email and server
        // codes, is shown as the device.
        String lastLocation = functions.getstr(R.string.device);

        switch (destination){
            case BACKUP_DRIVE:
                lastLocation = functions.getstr(R.string.drive);
                break;

            case BACKUP_DROPBOX:
                lastLocation = functions.getstr(R.string.dropbox);
                break;
        }

        String dateToday = functions.getDate();
        String timeNow = functions.getTime();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("last_backup_date", dateToday);
        editor.putString("last_backup_time", timeNow);
        editor.putString("last_backup_place", lastLocation);

        // createAutomaticBackup compares the daily key with today; the weekly and monthly keys
        // hold the week number and month number of today's date.
        editor.putString("automatic_backup_daily", dateToday);
        editor.putInt("automatic_backup_weekly", functions.getWeekNumber(dateToday));
        editor.putInt("automatic_backup_monthly", functions.getMonthInteger(dateToday));

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getBackupDate already sees the new values.
        editor.apply();
    }
}
