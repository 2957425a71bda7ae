package mic.app.gastosdecompras.google;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A utility for performing read/write operations on Drive files via the REST API.
 */
public class DriveService {
    private static final String TAG = "DRIVE_API_REST";
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveClient;

    public DriveService(Drive driveClient) {
        this.driveClient = driveClient;
    }

    public final Task<String> createFolder(String title) {
        return Tasks.call(executor, new DriveServiceCallable(this, title, 0));
    }

    /**
     * Creates a file on Google Drive and sets its content to the contents read from [inputFile].
     */
    public final Task<String> createFile(String title, String inputFile, String parentId) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(parentId))
                    .setMimeType("text/plain")
                    .setName(title);
            java.io.File file = new java.io.File(inputFile);
            if (file.exists()) {
                FileContent content = new FileContent("text/plain", file);
                return driveClient.files().create(metadata, content).execute().getId();
            } else {
                Log.i(TAG, "File not found: " + file);
            }
            return null;
        });
    }

    /**
     * Retrieves the contents of the file identified by [fileId] and writes them to the local [file].
     */
    public final Task<Void> downloadFile(final java.io.File file, final String fileId) {
        return Tasks.call(executor, () -> {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                driveClient.files().get(fileId).executeMediaAndDownloadTo(outputStream);
            }
            return null;
        });
    }

    /**
     * Deletes the file identified by [fileId] and creates a new file named [title] with the contents of [inputFile].
     * A missing [inputFile] leaves the file on Drive.
     */
    public final Task<String> overwriteFile(String title, String inputFile, String parentId, String fileId) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(parentId))
                    .setMimeType("text/plain")
                    .setName(title);
            java.io.File file = new java.io.File(inputFile);
            if (file.exists()) {
                driveClient.files().delete(fileId).execute();
                FileContent content = new FileContent("text/plain", file);
                return driveClient.files().create(metadata, content).execute().getId();
            } else {
                Log.i(TAG, "File not found: " + file);
            }
            return null;
        });
    }

    /**
     * Deletes the file identified by [deleteId].
     */
    public final Task<Void> deleteFile(final String deleteId) {
        return Tasks.call(executor, new DriveServiceCallable(this, deleteId, 2));
    }

    /**
     * Returns a [FileList] containing the plain-text files in the folder [idDrive].
     */
    public final Task<FileList> queryFiles(String idDrive) {
        return Tasks.call(executor, new DriveServiceCallable(this, idDrive, 1));
    }

    /**
     * Queries for folders that apps can access
     */
    public final Task<FileList> queryFolders() {
        return Tasks.call(executor, this::listFolders);
    }

    FileList listFolders() throws Exception {
        return driveClient.files()
                .list()
                .setQ("mimeType='application/vnd.google-apps.folder'")
                .execute();
    }

    FileList listFiles(String idDrive) throws Exception {
        return driveClient.files()
                .list()
                .setQ("mimeType='text/plain' and '" + idDrive + "' in parents")
                .setSpaces("drive")
                .execute();
    }

    String createFolderOnDrive(String title) throws Exception {
        File metadata = new File()
                .setParents(Collections.singletonList("root"))
                .setMimeType("application/vnd.google-apps.folder")
                .setName(title);
        File googleFile = driveClient.files().create(metadata).execute();
        if (googleFile == null) {
            throw new IOException("Null result when requesting file creation.");
        }
        return googleFile.getId();
    }

    Void deleteFileOnDrive(String deleteId) throws Exception {
        driveClient.files().delete(deleteId).execute();
        return null;
    }
}
