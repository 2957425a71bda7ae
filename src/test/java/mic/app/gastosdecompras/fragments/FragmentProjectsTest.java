/*
 * Checks the projects screen through the UI: the three default projects, creating a project with
 * an initial balance, selecting it from the row menu so the main screen's spinner and balance
 * follow, refusing to delete the selected project, and deleting another one. A keyboard test moves
 * the highlight with arrow presses through FragmentListRecordsTest.press and checks that Enter
 * acts on the highlighted row. Rows are located by their text with pick, and menu entries are
 * chosen by their string resources.
 */
package mic.app.gastosdecompras.fragments;

import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.dialog;
import static mic.app.gastosdecompras.MainScreens.pick;
import static mic.app.gastosdecompras.MainScreens.root;
import static mic.app.gastosdecompras.MainScreens.rowText;
import static mic.app.gastosdecompras.MainScreens.rows;
import static mic.app.gastosdecompras.MainScreens.text;
import static mic.app.gastosdecompras.MainScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdecompras.fragments.FragmentListRecordsTest.press;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.utils.Currency;

@RunWith(RobolectricTestRunner.class)
public class FragmentProjectsTest {

    @Test
    public void projectsAreCreatedSelectedAndDeletedButNotTheSelectedOne() {
        ActivityMain activity = MainScreens.start();
        click(activity, R.id.buttonProjects);
        ListView list = activity.findViewById(R.id.listProjects);
        // A fresh start lists the three default projects.
        assertEquals(3, rows(list).size());

        click(activity, R.id.textNewProject);
        View edit = root(dialog());
        type(edit, R.id.editProjectName, "Trip");
        type(edit, R.id.editInitialBalance, "500");
        click(edit, R.id.buttonOk);
        // The new project adds a fourth row.
        assertEquals(4, rows(list).size());

        pick(list, "Trip");
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.select));
        click(activity, R.id.imageGoBack);
        assertEquals("Trip", text(activity, R.id.spinnerProject));
        // The new project has no movements, so its final balance is its initial balance of 500.
        assertEquals(new Currency(activity).format(500), text(activity, R.id.textBalanceFinal));

        click(activity, R.id.buttonProjects);
        list = activity.findViewById(R.id.listProjects);
        pick(list, "Trip");
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.delete));
        click(root(dialog()), R.id.buttonOk);
        // Deleting the selected project only shows a dialog titled with message_delete_project,
        // and the list keeps all four rows.
        assertEquals(activity.getString(R.string.message_delete_project), text(root(dialog()), R.id.titleDialog));
        assertEquals(4, rows(list).size());

        // The default projects are named with the project string followed by their number.
        String other = activity.getString(R.string.project) + " 2";
        pick(list, other);
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.delete));
        click(root(dialog()), R.id.buttonOk);
        // Advances the main looper's clock by one second so that delayed posted work runs before
        // the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, rows(list).size());
        assertFalse(rows(list).toString().contains(other));
        // The selected project "Trip" is still listed.
        assertTrue(rows(list).toString().contains("Trip"));
    }

    /** With a keyboard: the fifth arrow press scrolls the last row into view; Enter acts on the highlighted row. */
    @Test
    public void enterKeySelectsTheHighlightedProject() {
        ActivityMain activity = MainScreens.start();
        click(activity, R.id.buttonProjects);
        // Four added projects plus the three defaults make seven rows.
        for (String name : new String[]{"Trip", "Vacation", "Work", "Zoo"}) {
            click(activity, R.id.textNewProject);
            type(root(dialog()), R.id.editProjectName, name);
            click(root(dialog()), R.id.buttonOk);
        }
        ListView list = activity.findViewById(R.id.listProjects);
        list.requestFocus();
        // Five arrow presses, each followed by an idle step, move the highlight down the list.
        for (int i = 0; i < 5; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_ENTER);
        String highlighted = rowText(list.getSelectedView());
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), activity.getString(R.string.select));
        click(activity, R.id.imageGoBack);
        // A project row starts with its name followed by " | ", so the spinner's text must match
        // the row that was highlighted when Enter was pressed.
        assertTrue(highlighted, highlighted.startsWith(text(activity, R.id.spinnerProject) + " | "));
    }
}
