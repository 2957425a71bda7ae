package mic.app.gastosdecompras.models;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A backup file on the device, Drive, Dropbox or the server: its name, date (yyyy-MM-dd), the
 * label of its kind (user or automatic), the Drive file id and the server backup id.
 */
public class ModelFileBackup {

    private final String fileName;
    private String fileDate = "";
    private String fileFormat = "";
    private String fileId = "";
    private String idBackup = "";

    public ModelFileBackup(File file, String fileFormat) {
        this.fileName = file.getName();
        this.fileDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(file.lastModified()));
        this.fileFormat = fileFormat;
    }

    public ModelFileBackup(String fileName, String fileDate, String fileFormat, String fileId) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileFormat = fileFormat;
        this.fileId = fileId;
    }

    public ModelFileBackup(String fileName, String fileDate, String fileFormat, int fileId) {
        this(fileName, fileDate, fileFormat, String.valueOf(fileId));
    }

    public ModelFileBackup(String fileName, String idBackup) {
        this.fileName = fileName;
        this.idBackup = idBackup;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getFileId() {
        return fileId;
    }

    public String getIdBackup() {
        return idBackup;
    }
}
