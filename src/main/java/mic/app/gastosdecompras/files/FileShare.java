/*
 * Builds an export of the selected project's income and expense records and sends it where the
 * user chooses. setFileExcelFromList (from a cursor) or setFileExcelFromReport (from lists the
 * caller prepared) fills the shared title, header and row fields, sets the output paths and opens
 * the share dialog. In that dialog the user can change the format (XLS or CSV) and the
 * destination; each change updates the fields and is saved to SharedPreferences. OK then writes
 * the file into the temporary folder and hands it to the device documents folder, a mail server
 * activity, Dropbox or Google Drive. The view fields are set only when the share dialog is built,
 * so the format and destination handlers depend on that dialog being open.
 */
package mic.app.gastosdecompras.files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.adapters.AdapterImageText;
import mic.app.gastosdecompras.dropbox.DropboxV2;
import mic.app.gastosdecompras.google.DriveV3;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.models.ModelExport;
import mic.app.gastosdecompras.models.ModelImageText;
import mic.app.gastosdecompras.server.ServerApi;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;

public class FileShare {
    /**
     * Sent as the "drive_action" extra so the Drive activity performs an upload.
     */
    private static final int UPLOAD_FILE = 0;

    /**
     * Stored in from and passed to FileXLS.create, which receives which of the two sources the
     * rows came from.
     */
    private static final int MOVEMENT_LIST = 0;
    private static final int REPORT_BY_CATEGORY = 1;

    private static final String TAG = "FILE_SHARE";
    /**
     * These codes must match the order of the list in showDialogShareList, because
     * onShareWayItemClick stores the clicked position directly as shareWay.
     */
    private static final int SHARE_CELLPHONE = 0;
    private static final int SHARE_MAIL = 1;
    private static final int SHARE_DROPBOX = 2;
    private static final int SHARE_GOOGLE_DRIVE = 3;

    private final File folderDocuments;
    private final File folderTemporary;
    private final Context context;
    private final Activity activity;
    private final Functions functions;
    private final CustomDialog customDialog;
    private final SharedPreferences preferences;
    private final FileManager fileManager;
    private final SetAnalytics analytics;

    private int from;
    private int shareWay;
    private String title;
    private String format;
    private String fileName;
    /**
     * Both files share fileName: the file is first written to fileTemporary, and fileDocument is
     * only the copy target for the device option.
     */
    private File fileDocument;
    private File fileTemporary;
    /**
     * Label of the chosen destination, shown on the send-to button and kept in preferences as
     * "share_send_to".
     */
    private String sendTo;

    /**
     * Only setFileExcel sets this. While it is false, wasFileCreated writes nothing and reports
     * success.
     */
    private boolean isFileToExport;

    private List<String> listHeaders;
    /**
     * Rows for the CSV writer, while listExport feeds FileXLS. Both setters fill the two lists
     * together, so either format can be picked later in the dialog.
     */
    private List<String[]> listCSV = new ArrayList<>();

    private List<ModelExport> listExport = new ArrayList<>();

    /**
     * These view references stay null until showDialogShare builds the dialog. updateFileFormat
     * and onShareWayItemClick write to them without checking.
     */
    private TextView textFileName;
    private TextView buttonSendTo;
    private TextView buttonFormat;
    private ImageView imageFormat;
    private ImageView imageShare;

    public FileShare(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the given context is an Activity.
        this.activity = (Activity) context;

        this.functions = new Functions(context);
        this.customDialog = new CustomDialog(context);

        this.preferences = functions.getSharedPreferences();

        this.sendTo = preferences.getString("share_send_to", context.getString(R.string.device));
        this.shareWay = preferences.getInt("share_way", 0);

        this.fileManager = new FileManager(context);
        this.folderDocuments = fileManager.getDocumentsFolder();
        this.folderTemporary = fileManager.getTemporaryFolder();

        this.analytics = new SetAnalytics(context);

        // A stored "Gmail" label is shown as the current email option text instead.
        if (sendTo.equals("Gmail")) {
            sendTo = context.getString(R.string.email);
        }
    }

    /**
     * Writes the title, a blank line, a header row and one row per listCSV entry, with CRLF line
     * ends and UTF-8 text. Every field, the last one included, is followed by a comma. On
     * IOException the error goes to Crashlytics, an attention dialog names the file, and the
     * method returns false.
     */
    private boolean exportFileCSV() {
        try {
            // createNewFile returns false if the file exists, and that result is ignored. The
            // FileOutputStream then truncates the file, so a re-export overwrites it.
            fileTemporary.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(fileTemporary);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, "UTF8");

            writer.append(title).append("\r\n").append("\r\n");

            for (String header : listHeaders) {
                writer.append("\"" + header + "\"").append(',');
            }

            writer.append("\r\n");

            for (int i = 0; i < listCSV.size(); i++) {
                String[] content = listCSV.get(i);

                for (String field : content) {
                    // Each field is quoted and any embedded quote is doubled: He said "hi" becomes
                    // "He said ""hi""" followed by a comma. A null field is written as "null"
                    // through String.valueOf.
                    writer.append("\"" + String.valueOf(field).replace("\"", "\"\"") + "\"").append(',');
                }

                writer.append("\r\n");
            }

            writer.flush();
            writer.close();
            fileOutputStream.close();

            return true;

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            customDialog.createDialog(R.string.message_attention_21, fileName, R.layout.dialog_attention);
        }

        return false;
    }

    /**
     * Builds yyyyMMddHHmmss-style digits for file names. Month is shifted by one because
     * Calendar.MONTH counts from 0. Calendar.HOUR_OF_DAY is the 24-hour field, so 3:05:09 AM and
     * 3:05:09 PM on the same day give different names.
     */
    private String getDateTimeName() {
        Calendar calendar = Calendar.getInstance();

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = functions.doubleDigit(calendar.get(Calendar.MONTH) + 1);
        String day = functions.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = functions.doubleDigit(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = functions.doubleDigit(calendar.get(Calendar.MINUTE));
        String seconds = functions.doubleDigit(calendar.get(Calendar.SECOND));

        return year + month + day + hour + minutes + seconds;
    }

    private String getHeader(int resource) {
        return functions.getHeader(resource);
    }

    /**
     * The first header is empty because column 0 of every row holds the running row number.
     */
    private List<String> getHeaders() {
        Log.i(TAG, "getHeaders: ");
        List<String> list = new ArrayList<>();

        list.add("");
        list.add(getHeader(R.string.add_date));
        list.add(getHeader(R.string.add_time));
        list.add(getHeader(R.string.add_project));
        list.add(getHeader(R.string.add_category));
        list.add(getHeader(R.string.add_income));
        list.add(getHeader(R.string.add_expense));
        list.add(getHeader(R.string.add_description));

        return list;
    }

    /**
     * Builds one eight-slot row per cursor record: number, date, time, project, category, income,
     * expense, detail. The project is the currently selected project name, read once and repeated
     * on every row. Example: the second record with sign "-" and amount 12.5 gives data[0]="2",
     * data[5]="" and data[6] set to the currency-formatted 12.5.
     */
    private List<String[]> getListCSV(Cursor cursor) {
        Log.i(TAG, "getListCSV: ");
        List<String[]> list = new ArrayList<>();

        DatabaseV2 database = new DatabaseV2(context);

        String projectName = database.getSelectedProjectName();
        Currency currency = new Currency(context);
        String[] data;
        String category;
        String sign;
        double amount;
        String strAmount;
        int num = 1;

        // An empty cursor yields an empty list. Otherwise the cursor is left where the final
        // moveToNext stopped.
        if (cursor.moveToFirst()) {
            do {
                category = database.getString(cursor, "category_name");
                sign = database.getString(cursor, "sign");
                amount = database.getDouble(cursor, "amount");

                strAmount = currency.format(amount);
                data = new String[]{String.valueOf(num), database.getString(cursor, "date"), database.getString(cursor, "time"), projectName, category, "", "", database.getString(cursor, "detail")};

                // Only an exact "+" counts as income; any other sign is put in the expense column.
                if (sign.equals("+")) {
                    data[5] = strAmount;

                } else {
                    data[6] = strAmount;
                }

                list.add(data);
                num++;

            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Same walk as getListCSV, but it keeps the amounts as numbers. The column that does not apply
     * gets 0, so a "-" record of 12.5 becomes income 0 and expense 12.5.
     */
    private List<ModelExport> getListExport(Cursor cursor) {
        Log.i(TAG, "getListExport: ");
        List<ModelExport> list = new ArrayList<>();
        ModelExport modelExport;
        String projectName;
        String category;
        String date;
        String time;
        String sign;
        String description;
        double amountIncome;
        double amountExpense;
        int num = 1;

        // The starting position is saved before the loop moves the cursor.
        int position = cursor.getPosition();

        DatabaseV2 database = new DatabaseV2(context);

        projectName = database.getSelectedProjectName();

        if (cursor.moveToFirst()) {
            do {
                category = database.getString(cursor, "category_name");
                date = database.getString(cursor, "date");
                time = database.getString(cursor, "time");
                sign = database.getString(cursor, "sign");
                description = database.getString(cursor, "detail");
                amountIncome = database.getDouble(cursor, "amount");
                amountExpense = 0;

                if (!sign.equals("+")) {
                    amountExpense = amountIncome;
                    amountIncome = 0;
                }

                modelExport = new ModelExport(num, date, time, projectName, category, description, amountIncome, amountExpense);

                list.add(modelExport);
                num++;

            } while (cursor.moveToNext());
        }

        cursor.move(position);
        Log.i(TAG, "listExport.size(): " + list.size());

        return list;
    }

    /**
     * Maps shareWay to the destination icon; a value outside the four codes gives resource id 0.
     */
    private int getShareResource() {
        int drawableID = 0;

        if (shareWay == SHARE_GOOGLE_DRIVE) {
            drawableID = R.drawable.drive;

        } else if (shareWay == SHARE_DROPBOX) {
            drawableID = R.drawable.dropbox;

        } else if (shareWay == SHARE_MAIL) {
            drawableID = R.drawable.email_big;

        } else if (shareWay == SHARE_CELLPHONE) {
            drawableID = R.drawable.cellphone;
        }

        return drawableID;
    }

    public void onShareImageClick(View view) {
        showDialogShareList();
    }

    public void onFormatImageClick(View view) {
        showDialogFormats();
    }

    public void onFormatButtonClick(View view) {
        showDialogFormats();
    }

    public void onSendToClick(View view) {
        showDialogShareList();
    }

    /**
     * Takes the clicked position as the new shareWay and the row text as the label, then saves
     * both so the next export starts with this destination.
     */
    public void onShareWayItemClick(List<ModelImageText> list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        shareWay = position;

        ModelImageText model = list.get(position);
        imageShare.setImageResource(model.getResource());
        sendTo = model.getText();
        buttonSendTo.setText(sendTo);
        saveChanges();

        dialog.dismiss();
    }

    /**
     * The file is sent only if creation succeeded; the dialog closes in either case.
     */
    private void onOkClick(Dialog dialog, View view) {
        if (wasFileCreated()) {
            sendFile();
        }

        dialog.dismiss();
    }

    private static void onCloseClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public void onFormatItemClick(List<ModelImageText> list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelImageText imageText = list.get(position);
        updateFileFormat(imageText.getText(), imageText.getResource());

        dialog.dismiss();
    }

    /**
     * Saves the current name, destination label, format and way together, so each call overwrites
     * all four keys.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("share_file_name", fileName);
        editor.putString("share_send_to", sendTo);
        editor.putString("share_format", format);
        editor.putInt("share_way", shareWay);

        editor.apply();
    }

    /**
     * Copies the written temporary file into the documents folder. The dialog shows the target
     * path and says whether the copy worked.
     */
    private void saveTempFile() {
        analytics.setTracker("cellphone", "export_file_to");

        if (FileManager.copyFile(fileTemporary, fileDocument)) {
            customDialog.createDialog(R.string.message_information_04, fileDocument.toString(), R.layout.dialog_information);

        } else {
            customDialog.createDialog(R.string.message_attention_21, fileDocument.toString(), R.layout.dialog_attention);
        }
    }

    /**
     * Without a plan, only the plan-required dialog is shown. With one, "date_last_backup" is
     * updated after the switch. That happens whatever the switch did, and before any upload
     * started by it finishes.
     */
    private void sendFile() {
        if (!functions.hasPlan()) {
            customDialog.showDialogPlanRequired();

        } else {
            switch (shareWay) {
                case SHARE_CELLPHONE:
                    saveTempFile();
                    break;

                case SHARE_MAIL:
                    sendMailByServer();
                    break;

                case SHARE_DROPBOX:
                    uploadToDropbox();
                    break;

                case SHARE_GOOGLE_DRIVE:
                    uploadToDrive();
                    break;
            }

            preferences.edit().putString("date_last_backup", functions.getDate()).apply();
        }
    }

    /**
     * Hands the temporary file path to ServerApi with action code 5. The mail is sent by that
     * activity, not here.
     */
    private void sendMailByServer() {
        analytics.setTracker("mail_server", "export_file_to");

        Intent intent = new Intent(context, ServerApi.class);
        intent.putExtra("server_action", 5);
        intent.putExtra("server_file_path", fileTemporary.getAbsolutePath());

        context.startActivity(intent);
    }

    /**
     * Rebuilds both paths from the current fileName. updateFileFormat calls it again so the paths
     * follow the new extension. The same Excel MIME type is stored for either format.
     */
    private void setFileExcel() {
        fileDocument = new File(folderDocuments, fileName);
        fileTemporary = new File(folderTemporary, fileName);

        isFileToExport = true;
        preferences.edit().putString("file_mime_type", "application/vnd.ms-excel").apply();
    }

    /**
     * The row texts "XLS" and "CSV" become the format value, which wasFileCreated compares
     * exactly.
     */
    private void showDialogFormats() {
        if (!activity.isFinishing()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview);

            List<ModelImageText> models = new ArrayList<>();
            models.add(new ModelImageText("XLS", R.drawable.file_xls));
            models.add(new ModelImageText("CSV", R.drawable.file_csv));

            ListView listView = dialog.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, models));

            listView.setOnItemClickListener((parent, view, position, id) -> onFormatItemClick(models, dialog, parent, view, position, id));
        }
    }

    /**
     * Chooses the file icon: the database icon for "database.db", otherwise XLS, CSV, or the
     * attention icon for any other format.
     */
    private void showDialogShare() {
        int drawableID;

        if (fileName.equals("database.db")) {
            drawableID = R.drawable.database;

        } else {
            if (format.equals("XLS")) {
                drawableID = R.drawable.file_xls;

            } else {
                drawableID = R.drawable.icon_attention;
            }

            if (format.equals("CSV")) {
                drawableID = R.drawable.file_csv;
            }
        }

        // No dialog is built once the activity is finishing.
        if (!activity.isFinishing()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_share);

            textFileName = dialog.findViewById(R.id.textFileName);
            buttonSendTo = dialog.findViewById(R.id.spinnerSendTo);
            buttonFormat = dialog.findViewById(R.id.spinnerFormat);

            imageFormat = dialog.findViewById(R.id.imageFile);
            imageShare = dialog.findViewById(R.id.imageShare);

            LinearLayout layoutShare = dialog.findViewById(R.id.layoutShare);

            ImageButton imageButtonOk = dialog.findViewById(R.id.buttonOk);
            ImageButton imageButtonClose = dialog.findViewById(R.id.buttonClose);

            buttonSendTo.setText(sendTo);
            buttonFormat.setText(format);

            textFileName.setText(fileName);
            imageFormat.setImageResource(drawableID);
            imageShare.setImageResource(getShareResource());

            // For a database file the destination row is hidden and the format icon is disabled,
            // so neither can be changed.
            if (drawableID == R.drawable.database) {
                layoutShare.setVisibility(View.GONE);

                imageFormat.setEnabled(false);
            }

            buttonSendTo.setOnClickListener(view -> onSendToClick(view));
            imageFormat.setOnClickListener(view -> onFormatImageClick(view));
            buttonFormat.setOnClickListener(view -> onFormatButtonClick(view));
            imageShare.setOnClickListener(view -> onShareImageClick(view));

            imageButtonOk.setOnClickListener(view -> onOkClick(dialog, view));
            imageButtonClose.setOnClickListener(view -> onCloseClick(dialog, view));
        }
    }

    private void showDialogShareList() {
        if (!activity.isFinishing()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview);

            List<ModelImageText> models = new ArrayList<>();
            models.add(new ModelImageText(context.getString(R.string.device), R.drawable.cellphone_medium));
            models.add(new ModelImageText(context.getString(R.string.email), R.drawable.email_medium));
            models.add(new ModelImageText(context.getString(R.string.dropbox), R.drawable.dropbox_medium));
            models.add(new ModelImageText(context.getString(R.string.drive), R.drawable.drive_medium));

            ListView listView = dialog.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, models));

            listView.setOnItemClickListener((parent, view, position, id) -> onShareWayItemClick(models, dialog, parent, view, position, id));
        }
    }

    /**
     * Replaces everything after the first dot with the lowercase format, so "list_<digits>.xls"
     * becomes "list_<digits>.csv" when CSV is picked. With no dot, indexOf gives -1 and the whole
     * name becomes just the extension. It needs showDialogShare to have run first, because it
     * writes to the dialog's views.
     */
    private void updateFileFormat(String format, int resource) {
        this.format = format;
        this.imageFormat.setImageResource(resource);

        int i = fileName.indexOf(".");
        fileName = fileName.substring(0, i + 1) + this.format.toLowerCase();
        saveChanges();

        setFileExcel();

        textFileName.setText(fileName);
        buttonFormat.setText(this.format);
    }

    /**
     * Passes the temporary file's name and absolute path; the Drive activity does the upload.
     */
    private void uploadToDrive() {
        analytics.setTracker("google_drive", "export_file_to");

        Intent intent = new Intent(activity, DriveV3.class);
        intent.putExtra("file_drive", fileTemporary.getName());
        intent.putExtra("file_path", fileTemporary.getAbsolutePath());
        intent.putExtra("drive_action", UPLOAD_FILE);

        context.startActivity(intent);
    }

    /**
     * The file is passed to DropboxV2, which starts the upload.
     */
    private void uploadToDropbox() {
        analytics.setTracker("dropbox", "export_file_to");

        DropboxV2 dropboxV2 = new DropboxV2(context);
        dropboxV2.startUploadFile(fileTemporary);
    }

    /**
     * Checks, in this order, that the documents folder is writable, then creates the documents and
     * temporary folders if they are missing. Then it writes the file in the chosen format. Each
     * failure shows its own dialog and returns false. mkdir creates only the last folder level, so
     * a missing parent also ends in failure.
     */
    private boolean wasFileCreated() {
        if (isFileToExport) {
            if (!folderDocuments.canWrite()) {
                Log.i(TAG, folderDocuments.getAbsolutePath());
                customDialog.createDialog(R.string.message_attention_07, "", R.layout.dialog_attention);
                return false;
            }

            if (!folderDocuments.exists() && !folderDocuments.mkdir()) {
                customDialog.createDialog(R.string.message_attention_05, folderDocuments.getAbsolutePath(), R.layout.dialog_attention);
                return false;
            }

            if (!folderTemporary.exists() && !folderTemporary.mkdir()) {
                customDialog.createDialog(R.string.message_attention_05, folderTemporary.getAbsolutePath(), R.layout.dialog_attention);
                return false;
            }

            // XLS uses listExport, the headers and the source code in from; CSV uses listCSV. Any
            // other format value writes nothing and falls through to true.
            if (format.equals("XLS")) {
                FileXLS fileXLS = new FileXLS(context, title, listExport, listHeaders);
                return fileXLS.create(fileTemporary, from);

            } else if (format.equals("CSV")) {
                return exportFileCSV();
            }
        }

        return true;
    }

    /**
     * Runs the whole list flow: format from preferences (default XLS), a name from the list label
     * plus timestamp digits, headers and both row lists from the cursor, then the paths and the
     * dialog. getListExport runs before getListCSV, and getListCSV starts again from the first
     * row.
     */
    public void setFileExcelFromList(Cursor cursor) {
        this.format = preferences.getString("share_format", "XLS");

        this.from = MOVEMENT_LIST;
        this.title = functions.getstr(R.string.title_list);

        this.fileName = functions.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
        this.listHeaders = getHeaders();

        this.listExport = getListExport(cursor);
        this.listCSV = getListCSV(cursor);

        setFileExcel();
        showDialogShare();
    }

    /**
     * A report has three headers: number, category and amount. The caller's lists are stored as
     * given and are expected to match those columns.
     */
    public void setFileExcelFromReport(String title, List<String[]> listCSV, List<ModelExport> listExport) {
        this.format = preferences.getString("share_format", "XLS");

        this.from = REPORT_BY_CATEGORY;
        this.title = title;

        this.fileName = functions.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
        this.listHeaders = new ArrayList<>(Arrays.asList("", getHeader(R.string.add_category), getHeader(R.string.add_amount)));

        this.listExport = listExport;
        this.listCSV = listCSV;

        setFileExcel();
        showDialogShare();
    }
}
