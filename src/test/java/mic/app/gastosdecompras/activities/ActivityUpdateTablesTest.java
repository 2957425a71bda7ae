/*
 * Writes a legacy SQLite file with Spanish-named tables and rows, then lets the app's start route
 * to ActivityUpdateTables. It checks the result by joining the new movements, projects and
 * categories back into one text line per movement. The conversion is run twice, the second time
 * forced by the force_update_tables extra. Both runs must give identical lines, so rows are
 * neither lost nor copied again.
 */
package mic.app.gastosdecompras.activities;

import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.files.DatabaseV2;

/** A database of the older layout converted into the current one, its rows intact. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateTablesTest {

    private Context context;

    @Before
    public void legacyDatabase() {
        context = RuntimeEnvironment.getApplication();
        // The file is created at context.getDatabasePath("database"), where the start is expected
        // to find the legacy table.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database"), null);
        db.execSQL("CREATE TABLE proyectos (_id INTEGER PRIMARY KEY, proyecto TEXT, saldo_inicial REAL, activo TEXT)");
        db.execSQL("CREATE TABLE categorias (_id INTEGER PRIMARY KEY, categoria TEXT, signo TEXT, proyecto TEXT, selecto TEXT)");
        db.execSQL("CREATE TABLE movimientos (_id INTEGER PRIMARY KEY, proyecto TEXT, categoria TEXT, cantidad REAL,"
                + " signo TEXT, detalle TEXT, fecha_idx TEXT, fecha TEXT, hora TEXT, dia TEXT, semana TEXT,"
                + " quincena TEXT, mes TEXT, year TEXT)");
        // Casa has activo '0' and Viaje '1'; these reappear in the expected lines as the selected
        // column, 0 and 1.
        db.execSQL("INSERT INTO proyectos (proyecto, saldo_inicial, activo) VALUES ('Casa', 500, '0'), ('Viaje', 80, '1')");
        db.execSQL("INSERT INTO categorias (categoria, signo, proyecto, selecto) VALUES ('Sueldo', '+', 'Casa', '0'),"
                + " ('Comida', '-', 'Casa', '0')");
        // All movements share one date and time, so only project, category, amount, sign and
        // detail vary. The day, week, fortnight, month and year columns are left null.
        String movement = "INSERT INTO movimientos (proyecto, categoria, cantidad, signo, detalle, fecha, hora)"
                + " VALUES (?, ?, ?, ?, ?, '2019-03-04', '08:30 am')";
        db.execSQL(movement, new Object[]{"Casa", "Sueldo", 1000, "+", "marzo"});
        db.execSQL(movement, new Object[]{"Casa", "Comida", 25.5, "-", "pan"});
        // The two identical pan rows both appear in the expected output, so duplicates must be
        // kept, not merged.
        db.execSQL(movement, new Object[]{"Casa", "Comida", 25.5, "-", "pan"});
        // Hotel has no row in categorias, yet the expected output joins it to a category, so the
        // conversion must supply one.
        db.execSQL(movement, new Object[]{"Viaje", "Hotel", 60, "-", "noche"});
        db.close();
    }

    /**
     * Builds the activity, waits for it to finish and checks that it starts ActivityMain. It then
     * reads each movement joined to its project and category in _id order, with a space after
     * every column and a newline after each row.
     */
    private String convert(Intent intent) {
        ActivityUpdateTables activity = Robolectric.buildActivity(ActivityUpdateTables.class, intent).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StringBuilder rows = new StringBuilder();
        Cursor cursor = new DatabaseV2(context).getCursor("SELECT p.project_name, c.category_name, c.sign, m.amount,"
                + " m.detail, m.date, m.time, p.initial_balance, p.selected FROM movements m, projects p, categories c"
                + " WHERE m.fk_project = p.pk_project AND m.fk_category = c.pk_category ORDER BY m._id");
        while (cursor.moveToNext()) {
            for (int column = 0; column < cursor.getColumnCount(); column++) rows.append(cursor.getString(column)).append(' ');
            rows.append('\n');
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void olderLayoutConvertedWithRowsIntact() throws Exception {
        String expected = "Casa Sueldo + 1000 marzo 2019-03-04 08:30 am 500 0 \n"
                + "Casa Comida - 25.5 pan 2019-03-04 08:30 am 500 0 \n"
                + "Casa Comida - 25.5 pan 2019-03-04 08:30 am 500 0 \n"
                + "Viaje Hotel - 60 noche 2019-03-04 08:30 am 80 1 \n";
        // the app's start finds the legacy table and sends it here
        Intent start = shadowOf(MainScreens.start()).getNextStartedActivity();
        assertEquals(ActivityUpdateTables.class.getName(), start.getComponent().getClassName());
        assertEquals(expected, convert(start));
        DatabaseV2 db = new DatabaseV2(context);
        // After conversion the legacy movements table is gone, old_movements exists, and
        // currencies has rows.
        assertFalse(db.isTableExists("movimientos"));
        assertTrue(db.isTableExists("old_movements"));
        assertFalse(db.isTableEmpty("currencies"));

        // forced again from the help screen: nothing is converted twice
        assertEquals(expected, convert(new Intent(context, ActivityUpdateTables.class).putExtra("force_update_tables", true)));
    }
}
