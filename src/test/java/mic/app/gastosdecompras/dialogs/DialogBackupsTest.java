/*
 * Shows DialogBackups twice over the same two ModelFileBackup entries and checks what its callback
 * receives: the picked row after an item click, and null after the close button. Both results
 * collect in one chosen list, so the second result sits at index 1.
 */
package mic.app.gastosdecompras.dialogs;

import static mic.app.gastosdecompras.MainScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.models.ModelFileBackup;

@RunWith(RobolectricTestRunner.class)
public class DialogBackupsTest {

    @Test
    public void choosingOrClosingIsReported() {
        FragmentActivity activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        List<ModelFileBackup> files = Arrays.asList(new ModelFileBackup("a.db", "2024-01-02", "user db", 0),
                new ModelFileBackup("b.db", "2024-01-03", "user db", 0));
        List<ModelFileBackup> chosen = new ArrayList<>();

        // Without a delete listener (Dropbox) the delete button is hidden; a row is handed over.
        DialogBackups dialogBackups = DialogBackups.newInstance(activity, "", files, chosen::add);
        // No delete listener is set on this instance, which is why the delete-all button is
        // expected to be gone.
        dialogBackups.setType(R.string.dropbox, 2);
        dialogBackups.show(activity.getSupportFragmentManager(), "");
        idle();
        View view = dialogBackups.getView();
        assertEquals(View.GONE, view.findViewById(R.id.buttonDeleteAll).getVisibility());
        ListView list = view.findViewById(R.id.listBackups);
        // Position 1 and id 1 pick the second file, b.db.
        list.performItemClick(null, 1, 1);
        assertEquals("b.db", chosen.get(0).getFileName());

        // Closing without a choice hands over null.
        dialogBackups = DialogBackups.newInstance(activity, "", files, chosen::add);
        dialogBackups.setType(R.string.device, 0);
        // Setting even an empty delete listener makes the delete-all button visible.
        dialogBackups.setOnButtonDeletePressed(() -> { });
        dialogBackups.show(activity.getSupportFragmentManager(), "");
        idle();
        assertEquals(View.VISIBLE, dialogBackups.getView().findViewById(R.id.buttonDeleteAll).getVisibility());
        dialogBackups.getView().findViewById(R.id.buttonClose).performClick();
        idle();
        assertNull(chosen.get(1));
    }
}
