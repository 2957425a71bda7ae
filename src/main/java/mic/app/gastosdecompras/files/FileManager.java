/*
 * Sets up and maintains three storage folders under the app-specific external files directory:
 * backups, documents and temporary. On construction it creates any that are missing. When an app
 * folder exists at the root of shared external storage, it migrates that folder's contents. Files
 * whose names contain .db go to backups, other files go to documents, files in its temp subfolder
 * are deleted, and old folders found empty are removed. compareFilesByDate is also used by
 * BackupManager, and the clean methods prune dated backups and empty the temporary folder.
 */
package mic.app.gastosdecompras.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdecompras.R;

public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    private final Context context;
    private final File folderApp;
    private final File folderTemp;

    public FileManager(Context context) {

        this.context = context;

        // Both paths sit at the root of external storage under the folder name from the app_folder
        // resource, and searchFiles migrates from them.
        folderApp = new File(getRootDirectory(), getFolderApp());
        folderTemp = new File(getRootDirectory(),getFolderApp() + "/temp");

        // These are created before any migration so moveFiles has target folders; an existing
        // folder is left as it is, and a failed mkdir is only logged.
        createFolder(getFolderStorage(), "backups");
        createFolder(getFolderStorage(), "documents");
        createFolder(getFolderStorage(), "temporary");

        // Migration runs on every construction while the root app folder exists, so creating a
        // BackupManager or AppChooser can trigger it.
        if (folderApp.exists()){
            searchFiles();
        }
    }

    private void createFolder(File directory, String nameFolder) {

        File folder = new File(directory, "/" + nameFolder);

        if (!folder.exists()){

            boolean created = folder.mkdir();

            //check if created the directory
            if (created) {
                Log.i(TAG, nameFolder + " was created successfully!");
            }
            else {
                Log.i(TAG, nameFolder + " could not be created!");
            }
        }
    }

    private String getFolderApp() {
        return context.getString(R.string.app_folder);
    }

    private File getFolderStorage() {

        // get the target directory in phone
        return context.getExternalFilesDir(null);
    }

    private File getRootDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * These getters build a path on each call and do not create anything; they rely on the
     * constructor having made the folders.
     */
    public final File getBackupsFolder() {

        // get the target directory in phone
        return new File(getFolderStorage(), "/backups");
    }

    public final File getDocumentsFolder() {

        // get the target directory in phone
        return new File(getFolderStorage(), "/documents");
    }

    public final File getTemporaryFolder() {

        // get the temp directory
        return new File(getFolderStorage(), "/temporary");
    }

    private void moveFiles(List<String> nameList, String sourceFolder, String targetFolder) {

        Log.i(TAG, "moveFiles() -> " + targetFolder);

        File fileSource;
        File fileTarget;

        for (String nameFile: nameList){

            // get the source and targets files
            fileSource = new File(getRootDirectory(), sourceFolder + "/" + nameFile);
            // Names map one to one: root/sourceFolder/name is copied to targetFolder/name in the
            // app-specific directory, overwriting a file of that name there.
            fileTarget = new File(getFolderStorage(), targetFolder + "/" + nameFile);

            boolean isCopy = copyFile(fileSource, fileTarget);

            if (isCopy) {
                // The source is deleted only after a successful copy, so a file that failed to
                // copy stays and is found again by the next migration.
                fileSource.delete();
            }
        }
    }

    private void searchFiles() {

        Log.i(TAG, "searchFiles():");
        // create lists for each file type
        List<String> dbFileList = new ArrayList<>();
        List<String> csvFileList = new ArrayList<>();
        List<String> tempFileList = new ArrayList<>();

        // requireNonNull turns a null listing into a NullPointerException, which is recorded and
        // leaves the lists empty, so nothing is moved.
        try {

            // get the file list of files from root
            for (File file : Objects.requireNonNull(folderApp.listFiles())) {

                String namefile = file.getName();

                if (file.isFile()) {

                    // A name containing .db anywhere counts as a database backup; every other
                    // regular file, whatever its type, goes to documents, and subfolders such as
                    // temp are skipped.
                    if (namefile.contains(".db")) {
                        dbFileList.add(namefile);
                    }
                    else {
                        csvFileList.add(namefile);
                    }
                }
            }
        }
        catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(TAG, "No app folder!");
        }

        try {

            // get the file list of files from the temp folder
            for (File file : Objects.requireNonNull(folderTemp.listFiles())) {
                // Subfolders of temp are listed here too, not only files.
                tempFileList.add(file.getName());
            }
        }
        catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(TAG, "No temp folder!");
        }

        // move db files
        if (!dbFileList.isEmpty()){
            // Folders are removed only when this run found them empty, so an app folder whose
            // files were just moved is removed on a later construction. File.delete also fails
            // while the app folder still holds its temp subfolder.
            moveFiles(dbFileList, getFolderApp(), "backups");
        }

        // move csv files
        if (!csvFileList.isEmpty()){
            moveFiles(csvFileList, getFolderApp(), "documents");
        }


        // delete temp files
        if (!tempFileList.isEmpty()){
            // The folder is listed again for deletion; delete results are ignored, so a non-empty
            // subfolder stays.
            for (File tempFile : Objects.requireNonNull(folderTemp.listFiles())) {
                //noinspection ResultOfMethodCallIgnored
                tempFile.delete();
            }
        }


        // delete empty directory
        if (tempFileList.isEmpty()){
            //noinspection ResultOfMethodCallIgnored
            folderTemp.delete();
        }

        // delete empty directory
        if (csvFileList.isEmpty() && dbFileList.isEmpty()){
            //noinspection ResultOfMethodCallIgnored
            folderApp.delete();
        }
    }

    // newest files first
    public static int compareFilesByDate(File a, File b) {
        // The arguments are swapped, so later timestamps sort first; with b at 200 and a at 100,
        // compare(200, 100) is positive and b is placed before a.
        return Long.compare(b.lastModified(), a.lastModified());
    }

    public static boolean copyFile(File sourceFile, File destFile) {

        Log.i(TAG, "copyFile()");

        // copy the file
        try {

            // There is no writability check here, unlike BackupManager.copyFile. Any exception is
            // recorded to Crashlytics and logged with both paths, and false is returned.
            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                 FileChannel dst = new FileOutputStream(destFile).getChannel()) {
                dst.transferFrom(src, 0, src.size());
            }

            return true; // transfer is successful
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "error: " + e.getMessage());
            Log.e(TAG, "source: " + sourceFile.getAbsolutePath());
            Log.e(TAG, "target: " + destFile.getAbsolutePath());
        }

        return false; // transfer fail
    }

    public void cleanFolderBackups(){

        Log.i(TAG, "cleanFolderBackup()");

        if (getBackupsFolder().exists()){

            File[] files = getBackupsFolder().listFiles();
            if (files != null && files.length > 0){
                Arrays.sort(files, FileManager::compareFilesByDate);
            }

            if (files != null && files.length > 0) {

                List<File> fileList = new ArrayList<>();

                for (File file : files) {

                    // Only names of 20 or more characters count as dated backups; database.db, at
                    // 11 characters, and other short names are never pruned here.
                    int lenDate = 20;

                    if (file.getName().length() >= lenDate) {
                        Log.i(TAG, file.getName() + ": " + file.getName().length());
                        fileList.add(file);
                    }
                }

                // Indices above 7 are deleted, so the eight newest dated backups stay; with 10
                // dated files, indices 8 and 9, the two oldest, are removed.
                int max = 7;

                // keep only the newest dated backups
                for (int i = 0; i < fileList.size(); i++) {
                    if (i > max){
                        //noinspection ResultOfMethodCallIgnored
                        fileList.get(i).delete();
                    }
                }
            }
        }
    }
    public void cleanFolderTemporary(){

        Log.i(TAG, "cleanFolderTemp()");

        if (getTemporaryFolder().exists()){

            try {
                // The sort does not change which files go, because the loop lists the folder
                // again; only regular files are deleted and subfolders are kept.
                File[] files = getTemporaryFolder().listFiles();
                if (files != null && files.length > 0){
                    Arrays.sort(files, FileManager::compareFilesByDate);
                }

                if (files != null && files.length > 0) {

                    for (File file : Objects.requireNonNull(getTemporaryFolder().listFiles())) {

                        if (file.isFile()){
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }

                    }
                }
            }
            catch (Exception e) {
                // Any exception, including the NullPointerException from a null second listing, is
                // recorded and ends the cleanup early.
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(TAG, "Error: " + e.getMessage());
            }
        }
    }
}
