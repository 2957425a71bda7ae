/*
 * Tests DatabaseV2 directly on the application context: default seeding and reset, balance and
 * report sums, the project deletion rule, and how movement pks stay unique when a logged-in user's
 * server movements meet movements created offline. The class extends Fixtures.WithServer, so login
 * and insert calls reach a test server. The sync test treats a change of server_date away from a
 * single space as the sign that the server has stored a row. setUp runs verifyColumns before
 * insertDefault and takes the expected category count from the resource arrays.
 */
package mic.app.gastosdecompras.files;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.await;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mic.app.gastosdecompras.Fixtures;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.utils.SetUserPreference;

@RunWith(RobolectricTestRunner.class)
public class DatabaseV2Test extends Fixtures.WithServer {

    private Context context;
    private DatabaseV2 db;
    /**
     * Expected category rows: the length of the income name array plus the length of the expense
     * name array, so the expectation follows the resources rather than a fixed number.
     */
    private int categories;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseV2(context);
        db.verifyColumns();
        db.insertDefault();
        categories = context.getResources().getStringArray(R.array.categories_income).length
                + context.getResources().getStringArray(R.array.categories_expense).length;
    }

    private int rows(String table) {
        // Counts a table's rows through getCount on its _id column.
        return db.getCount(table, "_id");
    }

    private String value(String sql) {
        android.database.Cursor cursor = db.getCursor(sql);
        // Returns the first column of the first row, or null when the query finds no row. The
        // cursor is closed in both cases.
        String found = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return found;
    }

    @Test
    public void localMovementsKeepPksOfTheirOwnBesideTheServerOnes() {
        assertTrue(Fixtures.register("eve@example.com", "pw"));
        // await hands verifyLogin a result setter as its callback and blocks until the login
        // reports back. A successful login leaves pk_user in the preferences, which the next line
        // reads.
        assertTrue(await(r -> db.verifyLogin("eve@example.com", "pw", 0, r::set)));
        int pkUser = prefs().getInt("pk_user", 0);
        // Gives the user a subscription on the server before any movement is inserted.
        assertTrue(await(r -> new Insert(context).jsonInsertSubscription("monthly_plan", "purchase-token",
                "GPA.3003", "email-token", r::set)));
        int food = db.getCategoryPk("Food", "-");
        // Passing pkUser, rather than 0 as the local inserts do, ties the movement to the
        // logged-in user.
        db.insertMovement(900, "-", "rent", "2024-05-01", "09:00 am", food, db.getSelectedProjectPk(), pkUser, 0);
        // server_date holds a single space until the row has been stored on the server; after
        // that, pk_movement holds the server's pk.
        waitFor(() -> !" ".equals(value("SELECT server_date FROM movements WHERE detail = 'rent'")));
        int rent = Integer.parseInt(value("SELECT pk_movement FROM movements WHERE detail = 'rent'"));

        // another device, used before logging in: its own movements take the pks up to rent's and one more
        prefs().edit().clear().commit();
        // Together with the cleared preferences, this drops the database file, so the new
        // DatabaseV2 starts empty and is reseeded like a fresh install.
        context.deleteDatabase("database");
        db = new DatabaseV2(context);
        db.verifyColumns();
        db.insertDefault();
        // The loop runs for i = 0 to rent inclusive; with rent = 4, it inserts five local rows.
        for (int i = 0; i <= rent; i++)
            db.insertMovement(5, "-", "local " + i, "2024-04-01", "08:00 am", food, db.getSelectedProjectPk(), 0, 0);
        // Counts rows whose pk_movement repeats another row's value; 0 means every pk is distinct.
        String shared = "SELECT COUNT(*) - COUNT(DISTINCT pk_movement) FROM movements";
        // the pulled movement moves the local one with its pk aside
        assertTrue(await(r -> db.verifyLogin("eve@example.com", "pw", 0, r::set)));
        // After the pull, the rent row carries the same pk the server gave it on the first device.
        assertEquals(String.valueOf(rent), value("SELECT pk_movement FROM movements WHERE detail = 'rent'"));
        assertEquals("0", value(shared));
        // a new movement takes the pk the server gives it, and a local one holding that pk moves aside
        db.insertMovement(12, "-", "taxi", "2024-05-02", "10:00 am", food, db.getSelectedProjectPk(), pkUser, 0);
        waitFor(() -> !" ".equals(value("SELECT server_date FROM movements WHERE detail = 'taxi'")));
        assertEquals(rent + 1, Integer.parseInt(value("SELECT pk_movement FROM movements WHERE detail = 'taxi'")));
        assertEquals("0", value(shared));
    }

    @Test
    public void defaultsOnceAndResetKeepsThemOnce() {
        boolean[] finished = new boolean[1];
        // The SetUserPreference constructor applies the defaults and reports through the callback.
        // Its second run, whose result is ignored, must not duplicate any rows.
        new SetUserPreference(context, result -> finished[0] = result);
        new SetUserPreference(context, result -> {});
        assertTrue(finished[0]);
        // The seeded defaults: 3 projects, one row per category name, 73 currencies, and one users
        // row and one preferences row.
        assertEquals(3, rows("projects"));
        assertEquals(categories, rows("categories"));
        assertEquals(73, rows("currencies"));
        assertEquals(1, rows("users"));
        assertEquals(1, rows("preferences"));
        assertEquals("USD", db.getCurrency(0, "iso_code"));
        // Project 3 is seeded with an initial balance of 15000.
        assertEquals(15000, db.getInitialBalance(db.getProjectByNameInt("Project 3")), 0);

        db.insertMovement(10, "+", "", "2024-03-01", "10:00 am", 1, 1, 0, 0);
        db.insertProject("Extra", 1, 0);
        // The reset removes the movement and the "Extra" project, and leaves the seeded projects,
        // categories and currencies at their default counts: 3 projects, not 4.
        db.resetDatabase();
        assertEquals(0, rows("movements"));
        assertEquals(3, rows("projects"));
        assertEquals(categories, rows("categories"));
        assertEquals(73, rows("currencies"));
        assertEquals("USD", db.getCurrency(0, "iso_code"));
    }

    @Test
    public void movementsGiveBalanceAndReportSums() {
        int project = db.getSelectedProjectPk();
        int food = db.getCategoryPk("Food", "-");
        int salary = db.getCategoryPk("Salary", "+");
        db.insertMovement(1000, "+", "pay", "2024-03-16", "09:05 pm", salary, project, 0, 0);
        db.insertMovement(120.5, "-", "lunch", "2024-03-02", "12:30 pm", food, project, 0, 0);
        // "20:10 hrs" is the 24-hour time form, next to the "am"/"pm" 12-hour form used above.
        db.insertMovement(79.5, "-", "dinner", "2024-03-02", "20:10 hrs", food, project, 0, 0);

        // "+-" nets income against expense: 1000 − 120.5 − 79.5 = 800.
        assertEquals(800, db.getSumMovements("+-", project), 0.001);
        List<ModelCategory> report = db.getListReport(project, "-");
        // Both expenses are in Food, so the expense report has a single category, with amount
        // 120.5 + 79.5 = 200 and counter 2.
        assertEquals(1, report.size());
        assertEquals(200, report.get(0).getAmount(), 0.001);
        assertEquals(2, report.get(0).getCounter());

        android.database.Cursor c = db.getCursor("SELECT * FROM movements WHERE detail = 'pay'");
        c.moveToFirst();
        // date_idx is the date followed by the 24-hour time: 2024-03-16 at 09:05 pm becomes
        // 202403162105. Day 16 falls in fortnight 2.
        assertEquals("202403162105", db.getString(c, "date_idx"));
        assertEquals("2", db.getString(c, "fortnight"));
        int pay = db.getInteger(c, "pk_movement");
        c.close();

        // Raising the income to 1500 gives 1500 − 200 = 1300.
        db.updateMovement(pay, 1500, "pay", "2024-03-16", "09:05 pm", salary);
        assertEquals(1300, db.getSumMovements("+-", project), 0.001);
        db.deleteMovement(pay);
        // With the only income deleted, the net is the expenses alone: −200.
        assertEquals(-200, db.getSumMovements("+-", project), 0.001);
        // getMovementsSum gives the expense total as a positive 200.
        assertEquals(200, db.getMovementsSum(project, "-"), 0.001);
    }

    @Test
    public void selectedProjectCannotBeDeleted() {
        int first = db.getProjectByNameInt("Project 1");
        int second = db.getProjectByNameInt("Project 2");
        db.setSelectedProject(first);
        // Deleting the selected project returns false and keeps it. Deleting another project
        // returns true and leaves 2 of the 3 seeded projects.
        assertFalse(db.deleteProjects(first));
        assertTrue(db.deleteProjects(second));
        assertEquals(2, db.getListProjects(0).size());
        assertEquals(first, db.getSelectedProjectPk());
    }
}
