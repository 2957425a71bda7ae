/*
 * Checks the main screen's record flow through the UI helpers in MainScreens: adding income and
 * expense, balance and list totals, refusal of an empty amount, editing and deleting from a row's
 * menu, date and time format changes, and keyboard navigation. Each test starts a fresh
 * ActivityMain, adds records with addRecord, opens the list with buttonList and reads the rows as
 * text. Amounts are compared through Currency.format, so the expected strings follow the app's own
 * money formatting. press is also used by FragmentProjectsTest to send key input.
 */
package mic.app.gastosdecompras.fragments;

import static mic.app.gastosdecompras.MainScreens.addRecord;
import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.dialog;
import static mic.app.gastosdecompras.MainScreens.idle;
import static mic.app.gastosdecompras.MainScreens.pick;
import static mic.app.gastosdecompras.MainScreens.root;
import static mic.app.gastosdecompras.MainScreens.rowText;
import static mic.app.gastosdecompras.MainScreens.rows;
import static mic.app.gastosdecompras.MainScreens.text;
import static mic.app.gastosdecompras.MainScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class FragmentListRecordsTest {

    @Test
    public void incomeAndExpenseShowInTheBalanceAndTheList() {
        ActivityMain activity = MainScreens.start();
        Currency currency = new Currency(activity);
        addRecord(activity, R.id.buttonAddIncome, "100", "Salary", "pay");
        addRecord(activity, R.id.buttonAddExpense, "30", "Food", "lunch");

        assertEquals(currency.format(100), text(activity, R.id.textIncome));
        assertEquals(currency.format(30), text(activity, R.id.textExpense));
        // The final balance includes the selected project's initial balance: 5070 − (100 − 30)
        // means that balance is 5000.
        assertEquals(currency.format(5070), text(activity, R.id.textBalanceFinal));

        click(activity, R.id.buttonList);
        List<String> rows = rows(activity.findViewById(R.id.listRecords));
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.toString().contains("Salary") && rows.toString().contains("lunch"));
        // The list total is income minus expense only, 100 − 30 = 70, with no initial balance
        // added.
        assertEquals(currency.format(70), text(activity, R.id.textTotal));
    }

    @Test
    public void emptyAmountIsRefused() {
        ActivityMain activity = MainScreens.start();
        click(activity, R.id.buttonAddExpense);
        // OK with an empty amount shows the attention toast and saves nothing, which the empty
        // list below confirms.
        click(activity, R.id.buttonOk);
        assertEquals(activity.getString(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.imageGoBack);
        click(activity, R.id.buttonList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoRecords).getVisibility());
    }

    @Test
    public void recordIsEditedAndDeleted() {
        ActivityMain activity = MainScreens.start();
        Currency currency = new Currency(activity);
        addRecord(activity, R.id.buttonAddIncome, "100", "Salary", "pay");
        addRecord(activity, R.id.buttonAddExpense, "30", "Food", "lunch");
        click(activity, R.id.buttonList);
        ListView list = activity.findViewById(R.id.listRecords);

        // Clicking the row that contains "lunch" opens its menu dialog, and the update entry opens
        // the edit dialog.
        pick(list, "lunch");
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.update));
        View edit = root(dialog());
        assertEquals("lunch", text(edit, R.id.editDescription));
        // 45 replaces the expense's amount of 30.
        type(edit, R.id.editAmount, "45");
        click(edit, R.id.buttonOk);
        assertTrue(rows(list).toString(), rows(list).toString().contains(currency.format(45)));
        // With the new amount, the total is 100 − 45 = 55.
        assertEquals(currency.format(55), text(activity, R.id.textTotal));

        pick(list, "pay");
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.delete));
        click(root(dialog()), R.id.buttonOk);
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains("lunch"));
        // With the income deleted, the total is the expense alone: −45.
        assertEquals(currency.format(-45), text(activity, R.id.textTotal));
    }

    @Test
    public void dateAndTimeFormatChangeShowsInTheList() {
        ActivityMain activity = MainScreens.start();
        addRecord(activity, R.id.buttonAddExpense, "30", "Food", "lunch");
        click(activity, R.id.buttonSettings);
        pick(activity.findViewById(R.id.listSettings), activity.getString(R.string.dialog_date_format));
        View format = root(dialog());
        // These two radio buttons change the date format and the time format used when rows are
        // shown.
        click(format, R.id.radioDate3);
        click(format, R.id.radioTime2);
        click(format, R.id.buttonOk);
        click(activity, R.id.imageGoBack);

        click(activity, R.id.buttonList);
        ListView list = activity.findViewById(R.id.listRecords);
        // The time is now shown with the " hrs" suffix.
        assertTrue(rows(list).get(0), rows(list).get(0).contains(" hrs"));
        pick(list, "lunch");
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.update));
        // The edit dialog shows today's date with "/" in place of "-", as the chosen date format
        // gives.
        assertEquals(new Functions(activity).getDate().replace('-', '/'), text(root(dialog()), R.id.textDate));
    }

    /** With a keyboard: the second arrow press scrolls the next row into view; Enter acts on the highlighted row. */
    @Test
    public void enterKeyEditsTheHighlightedRecord() {
        ActivityMain activity = MainScreens.start();
        // Adds three 5.00 Food expenses, so the list has three rows to move through.
        for (String item : new String[]{"one", "two", "three"}) addRecord(activity, R.id.buttonAddExpense, "5", "Food", item);
        click(activity, R.id.buttonList);
        ListView list = activity.findViewById(R.id.listRecords);
        list.requestFocus();
        // Two arrow presses move the highlight, and Enter opens the menu for the highlighted row.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        String highlighted = rowText(list.getSelectedView());
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.update));
        // A row's fields are joined by " | ", so finding the dialog's description between
        // separators ties the opened record to the highlighted row.
        assertTrue(highlighted, highlighted.contains(" | " + text(root(dialog()), R.id.editDescription) + " | "));
    }

    /** Presses each key (down and up) in the window, as a keyboard would. */
    static void press(Window.Callback window, int... keys) {
        // Each key is sent as a down event and then an up event, and idle() runs the work posted
        // by the main looper before the next key.
        for (int key : keys) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            idle();
        }
    }
}
