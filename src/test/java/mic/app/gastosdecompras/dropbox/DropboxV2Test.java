/*
 * Runs DropboxV2 backups against a temporary folder named by the dropbox.dir property. It covers
 * sign-in through ActivityDropboxLogin, upload, listing, restore, pruning of automatic copies, and
 * a failed download. Each test gets a new folder in setUp, and tearDown clears the property.
 * remoteWithElevenCopies fills the app folder with database.db plus ten dated copies and stores an
 * access key. backupList calls requestBackupList and waits for the dialog fragment holding the
 * list view.
 */
package mic.app.gastosdecompras.dropbox;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.Fixtures.marker;
import static mic.app.gastosdecompras.Fixtures.writeBackup;
import static mic.app.gastosdecompras.MainScreens.dialog;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
import java.io.IOException;
import java.nio.file.Files;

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
        // writeBackup puts a marker into the file; marker reads it back from the restored database
        // at the end.
        writeBackup(backup, "kept");

        // no token yet: the login screen opens and, once resumed from Dropbox, stores one
        new DropboxV2(activity).startUploadBackup(backup, false);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDropboxLogin.class.getName(), login.getComponent().getClassName());
        ActivityController<ActivityDropboxLogin> controller = Robolectric.buildActivity(ActivityDropboxLogin.class, login).setup();
        // The pause and resume stand for returning from the Dropbox sign-in.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertTrue(prefs().getBoolean("dropbox_continue", false));

        // a manual backup goes up under the name that the list shows as the user's copy
        new DropboxV2(activity).startUploadBackup(backup, false);
        // The manual upload lands as database.db under the app_folder string, not under the dated
        // local name.
        File remote = new File(folder, activity.getString(R.string.app_folder) + "/database.db");
        // The upload completes off the test thread, so waitFor polls until the remote file has the
        // full length.
        waitFor(() -> remote.length() == backup.length());

        ListView listView = backupList(activity);
        assertEquals(1, listView.getCount());
        // Clicking the only row downloads it; once the restore prompt with textBody shows, OK
        // restores it over the local database.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textBody) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        assertEquals("kept", marker(activity.getDatabasePath("database")));
    }

    @Test
    public void automaticUploadPrunesAutomaticCopiesPastEight() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File remote = remoteWithElevenCopies(activity);
        File backup = new File(activity.getExternalFilesDir(null), "database-2024-05-01.db");
        writeBackup(backup, "new");

        // as BackupManager's automatic backup sends it: of the twelve listed after the upload, the
        // automatic copies past the eight newest go, the user's copy stays
        new DropboxV2(activity).startUploadBackup(backup, true);
        // Example: ten dated copies plus the new automatic upload make eleven automatic files and
        // database.db. Keeping the eight newest leaves nine files, so 2024-04-01 through
        // 2024-04-03 are deleted.
        waitFor(() -> remote.list().length == 9);
        assertFalse(new File(remote, "database-2024-04-03.db").exists());
        assertTrue(new File(remote, "database.db").exists() && new File(remote, "database-2024-04-04.db").exists());
    }

    @Test
    public void listOffersOnlyKeptCopiesAndAFailedDownloadAsksNoRestore() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File remote = remoteWithElevenCopies(activity);

        // the two automatic copies pruned while listing are not offered
        ListView listView = backupList(activity);
        // Listing alone prunes: ten automatic copies exceed eight, so the two oldest go and the
        // nine left are all offered.
        assertEquals(9, remote.list().length);
        assertEquals(9, listView.getCount());

        // the newest copy, gone from Dropbox before it is picked: the error shows, no restore is asked
        assertTrue(new File(remote, "database-2024-04-10.db").delete());
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // Waits for either a restore prompt or an error message containing not_found; the assert
        // below then requires that no restore prompt appeared.
        waitFor(() -> dialog().findViewById(R.id.textBody) != null || dialog().findViewById(R.id.textMessage) != null
                && ((TextView) dialog().findViewById(R.id.textMessage)).getText().toString().contains("not_found"));
        assertNull(dialog().findViewById(R.id.textBody));
    }

    /** The app folder on the Dropbox replacement with the user's copy and ten automatic ones, signed in. */
    private File remoteWithElevenCopies(AppCompatActivity activity) throws IOException {
        File remote = new File(folder, activity.getString(R.string.app_folder));
        assertTrue(remote.mkdirs());
        // Day 0 names the user's copy; days 1 to 10 give database-2024-04-01.db through
        // database-2024-04-10.db.
        for (int day = 0; day <= 10; day++)
            assertTrue(new File(remote, day == 0 ? "database.db" : String.format("database-2024-04-%02d.db", day)).createNewFile());
        // An ACCESS_KEY built from Auth.TOKEN_PREFIX counts as signed in here, so no login screen
        // opens.
        prefs().edit().putString("ACCESS_KEY", com.dropbox.core.android.Auth.TOKEN_PREFIX + "key").commit();
        return remote;
    }

    /** The backup list that requestBackupList shows. */
    private static ListView backupList(AppCompatActivity activity) {
        new DropboxV2(activity).requestBackupList();
        // A one-element array lets the lambda record the fragment it finds, since captured locals
        // must be effectively final.
        DialogFragment[] list = new DialogFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && f.getView() != null) list[0] = (DialogFragment) f;
            return list[0] != null;
        });
        return list[0].getView().findViewById(R.id.listBackups);
    }
}
