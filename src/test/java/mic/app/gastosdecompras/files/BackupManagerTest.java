/*
 * Tests the automatic daily backup and the pruning of the backup and temporary folders, using a
 * Robolectric activity and a freshly seeded database. Each test gets its folders from FileManager,
 * acts through BackupManager or FileManager, and then checks the folder listing. The daily test
 * depends on the date stored under "automatic_backup_daily". A call writes a backup only when that
 * date is not today and movements exist, so rewinding the stored date lets the next call write
 * again.
 */
package mic.app.gastosdecompras.files;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mic.app.gastosdecompras.utils.Functions;

/** Device backups: the automatic one once a day; housekeeping of dated copies. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    private FragmentActivity activity;
    private DatabaseV2 db;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle so it can serve as the context for
        // FileManager, BackupManager and DatabaseV2.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        preferences = prefs();
        db = new DatabaseV2(activity);
        db.insertDefault();
    }

    private void addMovement(double amount, String detail) {
        // Inserts an expense ("-") in the selected project with category pk 1 and user pk 0. Date
        // and time are fixed, so only the amount and the detail vary.
        db.insertMovement(amount, "-", detail, "2024-05-01", "10:00 am", 1, db.getSelectedProjectPk(), 0, 0);
    }

    @Test
    public void automaticBackupRunsOnceADay() {
        File folder = new FileManager(activity).getBackupsFolder();
        BackupManager backupManager = new BackupManager(activity);
        String today = new Functions(activity).getDate();

        // Only the seeded default rows exist at this point, with no movements.
        backupManager.createAutomaticBackup();
        assertEquals("no rows, no backup", 0, folder.list().length);

        addMovement(120, "bread");
        backupManager.createAutomaticBackup();
        // The file is named after today's date as Functions.getDate returns it, and that same date
        // is stored as the last-run marker.
        assertArrayEquals(new String[]{"database-" + today + ".db"}, folder.list());
        assertEquals(today, preferences.getString("automatic_backup_daily", ""));

        // Removing the file shows that the next call is skipped because of the stored date, not
        // because a file with today's name already exists.
        new File(folder, "database-" + today + ".db").delete();
        backupManager.createAutomaticBackup();
        assertEquals("already made today", 0, folder.list().length);

        // Any past date makes the marker stale. commit() writes synchronously, so the value is
        // saved before createAutomaticBackup reads it.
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
            // Puts the modification times one day apart, in the same order as the names; for
            // example, day 3 gets 1_700_000_000_000 + 3 × 86_400_000 = 1_700_259_200_000, and day
            // 10 is the newest.
            file.setLastModified(1_700_000_000_000L + day * 86_400_000L);
        }
        assertTrue(new File(folder, "database.db").createNewFile());
        // A file in the temporary folder gives cleanFolderTemporary something to remove.
        assertTrue(new File(fileManager.getTemporaryFolder(), "list.xls").createNewFile());

        fileManager.cleanFolderBackups();
        fileManager.cleanFolderTemporary();

        // The 10 dated copies minus the 2 oldest (days 1 and 2) leave 8, plus the undated
        // database.db, which housekeeping does not count: 9 files.
        assertEquals(9, folder.list().length);
        assertTrue(new File(folder, "database.db").exists());
        // Day 3 is the oldest copy that is kept.
        assertTrue(new File(folder, "database-2024-05-03.db").exists());
        assertEquals(0, fileManager.getTemporaryFolder().list().length);
    }
}
