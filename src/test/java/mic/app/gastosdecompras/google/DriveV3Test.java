/*
 * Tests the DriveV3 activity through the real Drive client against a DriveServer started once for
 * the class. Its address goes into the server.url property, so the app and client() both reach it
 * through UrlJson.serverUrl. signedIn starts DriveV3 with a drive_action and the backup file's
 * name and path, then answers the activity it starts for a result with RESULT_OK. Uploads use
 * action 0 and the backup list uses action 2. Both tests check file names straight on the server
 * through namesIn.
 */
package mic.app.gastosdecompras.google;

import static mic.app.gastosdecompras.Fixtures.marker;
import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.Fixtures.writeBackup;
import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import mic.app.gastosdecompras.Fixtures;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityBilling;
import mic.app.gastosdecompras.files.BackupManager;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.UrlJson;
import mic.app.gastosdecompras.utils.Functions;
import replacement.drive.DriveServer;

/** Drive backups through the real Drive client and the replacement Drive server (server.url). */
@RunWith(RobolectricTestRunner.class)
public class DriveV3Test {

    /**
     * Shared by both tests and both class hooks, so every test sees the files earlier tests left
     * on it.
     */
    private static DriveServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DriveServer();
        // start returns the server's address, which becomes the base for every Drive call in the
        // class.
        System.setProperty("server.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping, so the property never points at a stopped server.
        System.clearProperty("server.url");
        server.stop();
    }

    @Test
    public void backupUploadedOverwrittenListedAndRestored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The upload sends the file under this name, database.db.
        File backup = new File(context.getExternalFilesDir(null), "database.db");
        writeBackup(backup, "first");
        upload(backup);
        // the first upload created the app folder and went into it
        String folder = client().files().list().setQ("name = '" + context.getString(R.string.app_folder) + "'")
                .execute().getFiles().get(0).getId();
        assertEquals(Collections.singletonList("database.db"), server.namesIn(folder));
        writeBackup(backup, "second");
        // The second upload, with the same name, overwrites the file instead of adding another.
        upload(backup);
        // an overwrite whose local copy is gone leaves the copy on Drive
        assertTrue(backup.delete());
        upload(backup);
        assertEquals(Collections.singletonList("database.db"), server.namesIn(folder));

        // Action 2 lists the folder's backups in a dialog that appears after an asynchronous
        // listing, so the test waits for the dialog.
        DriveV3 list = signedIn(2, backup);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) != null);
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        assertEquals(1, listView.getCount());
        // The list dialog shows the signed-in account's e-mail.
        assertEquals("user@example.com", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textEmail)).getText().toString());
        // Clicking the row's view asks for confirmation, and OK restores that copy over the app
        // database.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textBody) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonOk).performClick();

        // The restore brings back the second upload's content, because the third upload left the
        // Drive copy as it was.
        assertEquals("second", marker(context.getDatabasePath("database")));
        list.finish();
    }

    @Test
    public void automaticBackupWithAPlanPrunesAutomaticCopiesPastEight() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // approvePurchases makes the billing store accept purchases. Clicking the license entry
        // then buys a plan, and the finally block resets the store so later tests do not inherit
        // it.
        Fixtures.approvePurchases();
        try {
            click(Robolectric.buildActivity(ActivityBilling.class).setup().get(), R.id.layoutLicense);
        } finally {
            BillingClient.setStoreForTests(null);
        }
        DatabaseV2 db = new DatabaseV2(activity);
        db.insertDefault();
        db.insertMovement(12, "-", "bread", "2024-05-01", "10:00 am", 1, db.getSelectedProjectPk(), 0, 0);
        // These preferences are written with commit, so they are stored before
        // createAutomaticBackup runs.
        prefs().edit().putInt("backup_send_to", 1).putInt("backup_connection", 1).commit();

        // on Drive already: the user's copy and ten automatic ones
        Drive drive = client();
        String folder = drive.files().create(new com.google.api.services.drive.model.File()
                .setName(activity.getString(R.string.app_folder)).setMimeType("application/vnd.google-apps.folder")).execute().getId();
        File old = new File(activity.getCacheDir(), "old.db");
        writeBackup(old, "old");
        // Day 0 is the user's database.db and days 1 to 10 are automatic copies dated the 1st to
        // the 10th, giving eleven files in all.
        for (int day = 0; day <= 10; day++)
            drive.files().create(new com.google.api.services.drive.model.File().setParents(Collections.singletonList(folder))
                    .setName(day == 0 ? "database.db" : String.format("database-2024-04-%02d.db", day)).setMimeType("text/plain"),
                    new FileContent("text/plain", old)).execute();

        // The automatic backup starts DriveV3 with UPLOAD_AUTOMATIC_BACKUP instead of uploading
        // itself, so the test builds that activity from the intent.
        new BackupManager(activity).createAutomaticBackup();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriveV3.UPLOAD_AUTOMATIC_BACKUP, intent.getIntExtra("drive_action", 0));
        DriveV3 upload = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        // Answers the sign-in request, which starts the upload.
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
        waitFor(upload::isFinishing);
        // of the listing taken before the upload, the automatic copies past the eight newest go
        waitFor(() -> server.namesIn(folder).size() == 10);
        assertFalse(server.namesIn(folder).contains("database-2024-04-02.db"));
        String today = "database-" + new Functions(activity).getDate() + ".db";
        assertTrue(server.namesIn(folder).containsAll(Arrays.asList(today, "database.db", "database-2024-04-03.db")));

        // the list prunes the oldest automatic copy of the ten and does not offer it
        DriveV3 list = signedIn(2, old);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) != null);
        waitFor(() -> server.namesIn(folder).size() == 9);
        assertEquals(9, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listBackups)).getCount());
        list.finish();
        // The folder is deleted so the other test's lookup by folder name finds only its own
        // folder.
        drive.files().delete(folder).execute();
    }

    private static Drive client() {
        // Every request carries a fixed bearer header. The root URL passes through
        // UrlJson.serverUrl, so it follows server.url.
        return new Drive.Builder(new NetHttpTransport(), new GsonFactory(), r -> r.getHeaders().setAuthorization("Bearer t"))
                .setRootUrl(UrlJson.serverUrl(Drive.DEFAULT_ROOT_URL)).build();
    }

    private static void upload(File backup) {
        // Action 0 uploads the file. The activity reports message_file_uploaded once done, and the
        // test waits for that before checking the name shown.
        DriveV3 drive = signedIn(0, backup);
        String uploaded = drive.getString(R.string.message_file_uploaded);
        waitFor(() -> uploaded.contentEquals(((TextView) drive.findViewById(R.id.textMessage)).getText()));
        assertEquals("database.db", ((TextView) drive.findViewById(R.id.textFileName)).getText().toString());
    }

    /** DriveV3 started with drive_action, signed in through the Google Sign-In stand-in. */
    private static DriveV3 signedIn(int action, File backup) {
        // file_drive is the name used on Drive and file_path is the local file read or replaced.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveV3.class)
                .putExtra("drive_action", action)
                .putExtra("file_drive", backup.getName())
                .putExtra("file_path", backup.getPath());
        DriveV3 drive = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(drive).getNextStartedActivityForResult();
        shadowOf(drive).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
        return drive;
    }
}
