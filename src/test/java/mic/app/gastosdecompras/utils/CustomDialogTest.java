/*
 * Exercises CustomDialog on a running ActivityMain under Robolectric, taking each dialog it opens
 * from ShadowDialog.getLatestDialog. Buttons are pressed through click, which calls
 * MainScreens.idle before any check. One test walks the attention, category-create, delete and
 * calendar dialogs and checks the database rows and callbacks they leave. The other opens the
 * TimePickerDialog fragment and reads the time back through its positive button.
 */
package mic.app.gastosdecompras.utils;

import static mic.app.gastosdecompras.MainScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.dialogs.time.TimePickerDialog;
import mic.app.gastosdecompras.files.DatabaseV2;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Each test gets a freshly set up ActivityMain, since the dialogs need an activity to show
        // on.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void dialogsOpenAndDoTheirJobs() {
        CustomDialog customDialog = new CustomDialog(activity);
        DatabaseV2 database = new DatabaseV2(activity);

        // The attention dialog puts the detail text in textLine1, and OK closes it.
        customDialog.createDialog(R.string.server_error, "detail", R.layout.dialog_attention);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("detail", ((TextView) dialog.findViewById(R.id.textLine1)).getText().toString());
        click(dialog, R.id.buttonOk);
        assertFalse(dialog.isShowing());

        // A new category is added; the same name again is refused and the dialog stays open.
        customDialog.showDialogCategoryCreate("-");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editCategory)).setText("Test garden");
        click(dialog, R.id.buttonOk);
        assertFalse(dialog.isShowing());
        // The lookup uses the same "-" passed to showDialogCategoryCreate; a positive pk shows the
        // row was stored.
        int pk = database.getCategoryPk("Test garden", "-");
        assertTrue(pk > 0);
        customDialog.showDialogCategoryCreate("-");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editCategory)).setText("test GARDEN");
        click(dialog, R.id.buttonOk);
        assertTrue(dialog.isShowing());

        // Delete: OnFinished is called after the row's animation and the category is marked.
        boolean[] finished = {false};
        // The new View is not attached to any layout. The callback writes its boolean into a
        // one-element array so the lambda can change it.
        customDialog.showDialogDelete("categories", pk, new View(activity), result -> finished[0] = result);
        click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        // One second of looper time is run so that the delay before the callback has passed when
        // the flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(finished[0]);
        Cursor cursor = database.getCursorByPk(pk, "categories", "pk_category");
        // The row is still found by pk after deletion, so deleting sets deleted to 1 rather than
        // removing the row.
        assertEquals(1, database.getInteger(cursor, "deleted"));
        cursor.close();

        // The calendar takes the month as 1-12 and hands back the stored form.
        String[] picked = {null};
        TextView target = new TextView(activity);
        customDialog.showDialogCalendar(target, 2024, 3, 5, date -> picked[0] = date);
        dialog = ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0, so March passed as 3 shows as 2.
        assertEquals(2, ((DatePicker) dialog.findViewById(R.id.datePicker)).getMonth());
        click(dialog, R.id.buttonOk);
        assertEquals("2024-03-05", picked[0]);
        // The callback gets the stored form "2024-03-05", while the target TextView gets the same
        // date in the form from getDateToDisplay.
        assertEquals(new Functions(activity).getDateToDisplay("2024-03-05"), target.getText().toString());
    }

    @Test
    public void timePickerReturnsTheTime() {
        int[] time = {-1, -1};
        // 3:45 with PM, as the screens read "03:45 pm" from a stored time.
        TimePickerDialog picker = TimePickerDialog.newInstance((view, hour, minute, second) -> {
            time[0] = hour;
            time[1] = minute;
        }, 3, 45, false, Calendar.PM);
        picker.show(activity.getFragmentManager(), "dialog_fragment_time");
        // show only commits a fragment transaction, and executing it now creates the dialog before
        // getDialog is called.
        activity.getFragmentManager().executePendingTransactions();
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(15, time[0]);
        assertEquals(45, time[1]);
    }
}
