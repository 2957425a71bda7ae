package mic.app.gastosdecompras.files;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.await;
import static mic.app.gastosdecompras.MainScreens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.dialogs.DialogBackups;
import mic.app.gastosdecompras.utils.Functions;

/** Device backups: made, listed, restored over changed data; the automatic one once a day. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    private FragmentActivity activity;
    private DatabaseV2 db;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        preferences = prefs();
        db = new DatabaseV2(activity);
        db.insertDefault();
    }

    private void addMovement(double amount, String detail) {
        db.insertMovement(amount, "-", detail, "2024-05-01", "10:00 am", 1, db.getSelectedProjectPk(), 0, 0);
    }

    private String details() {
        StringBuilder text = new StringBuilder();
        android.database.Cursor cursor = new DatabaseV2(activity).getCursor("SELECT detail FROM movements ORDER BY _id");
        while (cursor.moveToNext()) text.append(cursor.getString(0)).append(';');
        cursor.close();
        return text.toString();
    }

    @Test
    public void backupCreatedListedAndRestoredOverChangedData() {
        addMovement(120, "bread");
        addMovement(30, "milk");
        db.close();
        String[] result = new BackupManager(activity).createBackupOnDevice("database.db");
        assertEquals("success", result[0]);

        db.deleteAllMovements();
        addMovement(999, "changed");
        db.close();
        assertEquals("changed;", details());

        new SearchBackupsOnDevice(activity).executeOnBackground();
        DialogBackups dialog = await(() -> {
            List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
            return shown.isEmpty() ? null : (DialogBackups) shown.get(0);
        });
        ListView list = dialog.getView().findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list, 0, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        idle();

        assertEquals("bread;milk;", details());
    }

    @Test
    public void automaticBackupRunsOnceADay() {
        File folder = new FileManager(activity).getBackupsFolder();
        BackupManager backupManager = new BackupManager(activity);
        String today = new Functions(activity).getDate();

        backupManager.createAutomaticBackup();
        assertEquals("no rows, no backup", 0, folder.list().length);

        addMovement(120, "bread");
        backupManager.createAutomaticBackup();
        assertArrayEquals(new String[]{"database-" + today + ".db"}, folder.list());
        assertEquals(today, preferences.getString("automatic_backup_daily", ""));

        new File(folder, "database-" + today + ".db").delete();
        backupManager.createAutomaticBackup();
        assertEquals("already made today", 0, folder.list().length);

        preferences.edit().putString("automatic_backup_daily", "2000-01-01").commit();
        backupManager.createAutomaticBackup();
        assertEquals(1, folder.list().length);
    }

    @Test
    public void housekeepingKeepsTheEightNewestDatedBackups() throws Exception {
        FileManager fileManager = new FileManager(activity);
        File folder = fileManager.getBackupsFolder();
        for (int day = 1; day <= 10; day++) {
            File file = new File(folder, String.format("database-2024-05-%02d.db", day));
            assertTrue(file.createNewFile());
            file.setLastModified(1_700_000_000_000L + day * 86_400_000L);
        }
        assertTrue(new File(folder, "database.db").createNewFile());
        assertTrue(new File(fileManager.getTemporaryFolder(), "list.xls").createNewFile());

        fileManager.cleanFolderBackups();
        fileManager.cleanFolderTemporary();

        assertEquals(9, folder.list().length);
        assertTrue(new File(folder, "database.db").exists());
        assertTrue(new File(folder, "database-2024-05-03.db").exists());
        assertEquals(0, fileManager.getTemporaryFolder().list().length);
    }
}
