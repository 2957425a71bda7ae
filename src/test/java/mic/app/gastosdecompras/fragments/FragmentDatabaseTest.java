/*
 * Drives the database settings screen from the app's start. openSetting opens the settings entry
 * at position 3, which gives an ActivityDatabase, and setUp adds one "bread" expense so the
 * database holds a known movement. Tests press the screen's buttons, then check the outcome
 * through a raw COUNT query or the dialog that is shown. The option dialogs use the listBackups
 * id, so pickOption chooses an option by its position in the latest dialog.
 */
package mic.app.gastosdecompras.fragments;

import static mic.app.gastosdecompras.MainScreens.openSetting;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityDatabase;
import mic.app.gastosdecompras.dialogs.DialogBackups;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.files.FileManager;
import mic.app.gastosdecompras.utils.Functions;

/** FragmentDatabase's buttons, reached from the app's start through the settings' Database row (logged out). */
@RunWith(RobolectricTestRunner.class)
public class FragmentDatabaseTest {

    private ActivityDatabase activity;
    private DatabaseV2 db;

    @Before
    public void openFromSettings() {
        // Position 3 of the settings list is the Database row.
        activity = openSetting(MainScreens.start(), 3);
        db = new DatabaseV2(activity);
        db.insertMovement(120, "-", "bread", "2024-05-01", "10:00 am", 1, db.getSelectedProjectPk(), 0, 0);
    }

    @Test
    public void backupCreatedThenSearchedAndRestored() {
        activity.findViewById(R.id.buttonCreate).performClick();
        // Chooses the first option of the dialog opened by the Create button.
        pickOption(0);
        // Changing the movements after the backup makes the restore visible: "bread" is replaced
        // by "changed".
        db.deleteAllMovements();
        db.insertMovement(999, "-", "changed", "2024-05-02", "10:00 am", 1, db.getSelectedProjectPk(), 0, 0);

        activity.findViewById(R.id.buttonSearch).performClick();
        pickOption(0);
        // Waits until a DialogBackups fragment is attached; "!noneMatch" is true as soon as one
        // exists.
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogBackups));
        Fragment backups = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogBackups).findFirst().get();
        ListView list = backups.getView().findViewById(R.id.listBackups);
        // Exactly one backup is listed: the one created above.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list, 0, 0);
        // Confirms the restore in the dialog that the item click opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The restored data holds only the backed-up "bread" row; the "changed" row is gone.
        assertEquals(1, count("movements WHERE detail = 'bread'"));
        assertEquals(1, count("movements"));
    }

    @Test
    public void startMakesTheDatedBackupOnlyWhileTheBoxIsTicked() {
        File folder = new FileManager(activity).getBackupsFolder();
        // Starting again with the box unticked writes no backup.
        MainScreens.start();
        assertEquals(0, folder.list().length);

        activity.findViewById(R.id.checkBackup).performClick();
        MainScreens.start();
        // With the box ticked, the next start writes a single backup named after today's date.
        assertArrayEquals(new String[]{"database-" + new Functions(activity).getDate() + ".db"}, folder.list());
    }

    @Test
    public void resetEmptiesTheRecords() {
        activity.findViewById(R.id.buttonReset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The reset's toast is awaited before counting, so the check runs only after the reset has
        // finished.
        waitFor(() -> activity.getString(R.string.message_toast_04).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("movements"));
    }

    @Test
    public void detailsShowRowCounts() {
        activity.findViewById(R.id.buttonDetails).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The first row shows the movement count, which is 1 from setUp.
        assertEquals("1", ((TextView) details.findViewById(R.id.database_row_1)).getText().toString());
        assertEquals(String.valueOf(count("categories")), ((TextView) details.findViewById(R.id.database_row_2)).getText().toString());
        assertEquals(String.valueOf(count("projects")), ((TextView) details.findViewById(R.id.database_row_3)).getText().toString());
        // The version text ends with a space followed by the database version.
        assertTrue(((TextView) details.findViewById(R.id.textVersion)).getText().toString().endsWith(" " + db.getVersion()));
    }

    /**
     * Clicks an option in the latest dialog's list. A null view is passed, and the position
     * doubles as the item id.
     */
    private static void pickOption(int option) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listBackups)).performItemClick(null, option, option);
    }

    private int count(String table) {
        // The argument is appended after FROM, so it may carry a WHERE clause, as in "movements
        // WHERE detail = 'bread'".
        Cursor cursor = db.getCursor("SELECT COUNT(*) FROM " + table);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
