package mic.app.gastosdecompras.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mic.app.gastosdecompras.R;

/** Dropbox backups through DropboxV2 and the SDK replacement's local folder (dropbox.dir). */
@RunWith(RobolectricTestRunner.class)
public class DropboxV2Test {

    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.dir", folder.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.dir");
    }

    @Test
    public void loginThenBackupUploadedListedAndRestored() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File backup = new File(activity.getExternalFilesDir(null), "database-2024-05-01.db");
        writeBackup(backup, "kept");

        // no token yet: the login screen opens and, once resumed from Dropbox, stores one
        new DropboxV2(activity).startUploadBackup(backup, true);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDropboxLogin.class.getName(), login.getComponent().getClassName());
        ActivityController<ActivityDropboxLogin> controller = Robolectric.buildActivity(ActivityDropboxLogin.class, login).setup();
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertTrue(activity.getSharedPreferences("store_values", Context.MODE_PRIVATE).getBoolean("dropbox_continue", false));

        new DropboxV2(activity).startUploadBackup(backup, true);
        File remote = new File(folder, activity.getString(R.string.app_folder) + "/" + backup.getName());
        waitFor(() -> remote.length() == backup.length());

        new DropboxV2(activity).requestBackupList();
        DialogFragment[] list = new DialogFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && f.getView() != null) list[0] = (DialogFragment) f;
            return list[0] != null;
        });
        ListView listView = list[0].getView().findViewById(R.id.listBackups);
        assertEquals(1, listView.getCount());
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textBody) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("database").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT v FROM marker", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("kept", cursor.getString(0));
        cursor.close();
        db.close();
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
