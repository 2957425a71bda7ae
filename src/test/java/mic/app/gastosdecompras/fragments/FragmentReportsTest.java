/*
 * Robolectric tests of the reports screen. startWithRecords adds one income and three expenses in
 * two categories through the main screen's add buttons, then opens reports. The tests read the
 * category list, the detail dialog that picking a category opens, an edit made through that
 * dialog's menu, keyboard movement in the detail, and the graph activity that the report starts
 * with an intent. Expected amounts are built with Currency.format, so they match the app's own
 * number formatting.
 */
package mic.app.gastosdecompras.fragments;

import static mic.app.gastosdecompras.MainScreens.addRecord;
import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.dialog;
import static mic.app.gastosdecompras.MainScreens.pick;
import static mic.app.gastosdecompras.MainScreens.root;
import static mic.app.gastosdecompras.MainScreens.rowText;
import static mic.app.gastosdecompras.MainScreens.rows;
import static mic.app.gastosdecompras.MainScreens.text;
import static mic.app.gastosdecompras.MainScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdecompras.fragments.FragmentListRecordsTest.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityGraph;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentReportsTest {

    /**
     * Food gets 30 + 20 = 50 and Transport gets 5, so the expense side totals 55. The Salary
     * income of 100 lies outside the expense report, which is why the report shows two rows.
     */
    private ActivityMain startWithRecords() {
        ActivityMain activity = MainScreens.start();
        addRecord(activity, R.id.buttonAddIncome, "100", "Salary", "pay");
        addRecord(activity, R.id.buttonAddExpense, "30", "Food", "lunch");
        addRecord(activity, R.id.buttonAddExpense, "20", "Food", "dinner");
        addRecord(activity, R.id.buttonAddExpense, "5", "Transport", "bus");
        click(activity, R.id.buttonReports);
        return activity;
    }

    @Test
    public void categoryTotalsAndDetailWithEdit() {
        ActivityMain activity = startWithRecords();
        Currency currency = new Currency(activity);
        ListView report = activity.findViewById(R.id.listReports);
        List<String> rows = rows(report);
        assertEquals(2, rows.size());
        // The order of the two rows is not fixed, so the check takes whichever row names Food and
        // expects its 50 total there.
        assertTrue(rows.toString(), rows.get(rows.get(0).contains("Food") ? 0 : 1).contains(currency.format(50)));
        assertEquals(currency.format(55), text(activity, R.id.textBalance));

        pick(report, "Food");
        // Picking a category opens a dialog. root returns that dialog's view tree so its list and
        // total can be read.
        View detail = root(dialog());
        ListView listDetail = detail.findViewById(R.id.listDetail);
        assertEquals(2, rows(listDetail).size());
        assertEquals(currency.format(50), text(detail, R.id.textTotal));

        // Picking a movement opens a menu dialog, and its update entry opens the edit form
        // prefilled with the movement.
        pick(listDetail, "lunch");
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.update));
        View edit = root(dialog());
        assertEquals("lunch", text(edit, R.id.editDescription));
        type(edit, R.id.editAmount, "35");
        click(edit, R.id.buttonOk);
        // Lunch raised from 30 to 35 gives Food 35 + 20 = 55. The open detail dialog recomputes
        // its total while it stays open.
        assertEquals(currency.format(55), text(detail, R.id.textTotal));
        click(detail, R.id.buttonOk);
        // With the detail closed, the report total becomes 35 + 20 + 5 = 60.
        assertEquals(currency.format(60), text(activity, R.id.textBalance));
    }

    /** With a keyboard in the detail: the third arrow press scrolls the next row into view; Enter acts on the highlighted row. */
    @Test
    public void detailEnterKeyEditsTheHighlightedMovement() {
        ActivityMain activity = MainScreens.start();
        // Four Food rows of 5 each, so three down presses step past rows that start out in view.
        for (String item : new String[]{"one", "two", "three", "four"}) addRecord(activity, R.id.buttonAddExpense, "5", "Food", item);
        click(activity, R.id.buttonReports);
        pick((ListView) activity.findViewById(R.id.listReports), "Food");
        Dialog detail = dialog();
        ListView listDetail = root(detail).findViewById(R.id.listDetail);
        press(detail, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        // The highlighted row's text is read before the menu opens, because the menu dialog then
        // takes focus.
        String highlighted = rowText(listDetail.getSelectedView());
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.update));
        // Row text separates fields with " | ", so the edit form's description must be the whole
        // middle field of the highlighted row.
        assertTrue(highlighted, highlighted.contains(" | " + text(root(dialog()), R.id.editDescription) + " | "));
    }

    @Test
    public void graphOpensWithTheReportCategories() {
        ActivityMain activity = startWithRecords();
        click(activity, R.id.buttonGraph);
        // The graph is not started here, only asked for. The report's sign "-" goes along in the
        // intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("-", intent.getStringExtra("sign"));

        // Building the graph from the very intent the report sent makes it read the same extras.
        ActivityGraph graph = Robolectric.buildActivity(ActivityGraph.class, intent).setup().get();
        LinearLayout layoutGraph = graph.findViewById(R.id.layoutGraph);
        String shown = rowText(layoutGraph);
        assertTrue(shown, shown.contains("Food") && shown.contains("Transport") && !shown.contains("Salary"));
        // Bars in proportion: Food 50 is the longest, Transport 5 a tenth of it
        float food = barWeight(layoutGraph, shown.indexOf("Food") < shown.indexOf("Transport") ? 1 : 3);
        float transport = barWeight(layoutGraph, shown.indexOf("Food") < shown.indexOf("Transport") ? 3 : 1);
        assertEquals(1f, food, 0.001f);
        assertEquals(0.1f, transport, 0.001f);

        click(graph, R.id.imageGoBack);
        // The back image only finishes the graph activity.
        assertTrue(graph.isFinishing());
    }

    /**
     * The bar's length is carried by its LinearLayout weight, so this reads the weight of the
     * row's first child.
     */
    private static float barWeight(LinearLayout layoutGraph, int index) {
        View bar = ((LinearLayout) layoutGraph.getChildAt(index)).getChildAt(0);
        return ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight;
    }
}
