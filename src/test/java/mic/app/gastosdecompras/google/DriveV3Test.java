package mic.app.gastosdecompras.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mic.app.gastosdecompras.R;
import replacement.drive.DriveServer;

/** Drive backups through the real Drive client and the replacement Drive server (server.url). */
@RunWith(RobolectricTestRunner.class)
public class DriveV3Test {

    private static DriveServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DriveServer();
        System.setProperty("server.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

    @Test
    public void backupUploadedOverwrittenListedAndRestored() {
        Context context = RuntimeEnvironment.getApplication();
        File backup = new File(context.getExternalFilesDir(null), "database.db");
        writeBackup(backup, "first");
        upload(backup);
        writeBackup(backup, "second");
        upload(backup);

        DriveV3 list = signedIn(2, backup);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) != null);
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        assertEquals(1, listView.getCount());
        assertEquals("user@example.com", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textEmail)).getText().toString());
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textBody) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonOk).performClick();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("database").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT v FROM marker", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("second", cursor.getString(0));
        cursor.close();
        db.close();
        list.finish();
    }

    private static void upload(File backup) {
        DriveV3 drive = signedIn(0, backup);
        String uploaded = drive.getString(R.string.message_file_uploaded);
        waitFor(() -> uploaded.contentEquals(((TextView) drive.findViewById(R.id.textMessage)).getText()));
        assertEquals("database.db", ((TextView) drive.findViewById(R.id.textFileName)).getText().toString());
    }

    /** DriveV3 started with drive_action, signed in through the Google Sign-In stand-in. */
    private static DriveV3 signedIn(int action, File backup) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveV3.class)
                .putExtra("drive_action", action)
                .putExtra("file_drive", backup.getName())
                .putExtra("file_path", backup.getPath());
        DriveV3 drive = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(drive).getNextStartedActivityForResult();
        shadowOf(drive).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
        return drive;
    }

    private static void writeBackup(File file, String value) {
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE marker (v TEXT)");
        db.execSQL("INSERT INTO marker VALUES (?)", new Object[]{value});
        db.close();
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
