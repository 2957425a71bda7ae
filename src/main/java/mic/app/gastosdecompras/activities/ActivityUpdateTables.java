/*
 * Runs the conversion on a background thread and posts the return to ActivityMain back to the main
 * thread. Legacy tables are renamed to old_*, the current schema is created, and the currencies
 * table is seeded if it is empty. Projects, categories and movements are then copied in that
 * order, because each movement needs the pks of its project and category. Projects and categories
 * are looked up by name before insertion, so a rerun does not duplicate them; movements are
 * checked for duplicates only in force mode.
 */
package mic.app.gastosdecompras.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import java.util.concurrent.Executors;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.Utilities;

/**
 * Converts a database of the older layout into the current one, then returns to ActivityMain.
 * The older layout has the Spanish tables movimientos (proyecto, categoria, cantidad, signo,
 * detalle, fecha_idx, fecha, hora, dia, semana, quincena, mes, year), categorias (categoria, signo,
 * proyecto, selecto) and proyectos (proyecto, saldo_inicial, activo). They are renamed to the
 * old_* tables that BackupsServer reads, and their rows go through DatabaseV2's own inserts. The
 * extra "force_update_tables" (FragmentHelp) converts the old_* tables again; rows already
 * converted are skipped.
 */
public class ActivityUpdateTables extends Activity {

    private static final String TAG = "UPDATE_TABLES";
    private DatabaseV2 database;
    private boolean force;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_tables);
        force = getIntent().getBooleanExtra("force_update_tables", false);

        database = new DatabaseV2(this);
        // The database work runs off the main thread; only onTablesUpdated touches the UI, through
        // a main-looper Handler.
        Executors.newSingleThreadExecutor().execute(this::updateTables);
    }

    private void updateTables() {
        SQLiteDatabase db = database.getWritableDatabase();
        // The legacy tables are moved aside before onCreate builds the current tables.
        renameOldTable(db, "proyectos", "old_projects");
        renameOldTable(db, "categorias", "old_categories");
        renameOldTable(db, "movimientos", "old_movements");
        database.onCreate(db);
        // Currencies are added only when the table has no rows, so a rerun does not add them
        // twice.
        if (database.isTableEmpty("currencies")) {
            database.insertDefaultCurrencies();
        }

        if (database.isTableExists("old_projects")) {
            Cursor cursor = database.getCursor("SELECT * FROM old_projects");
            while (cursor.moveToNext()) {
                int pkProject = getProject(database.getString(cursor, "proyecto"), database.getDouble(cursor, "saldo_inicial"));
                // A project becomes selected only if it is marked active with "1"; if several are
                // marked, the last one read wins.
                if (database.getString(cursor, "activo").equals("1")) {
                    database.setSelectedProject(pkProject);
                }
            }
            cursor.close();
        }

        if (database.isTableExists("old_categories")) {
            Cursor cursor = database.getCursor("SELECT * FROM old_categories");
            while (cursor.moveToNext()) {
                getCategory(database.getString(cursor, "categoria"), database.getString(cursor, "signo"));
            }
            cursor.close();
        }

        if (database.isTableExists("old_movements")) {
            int pkUser = new Utilities(this).getPkUser();
            Cursor cursor = database.getCursor("SELECT * FROM old_movements");
            while (cursor.moveToNext()) {
                String sign = database.getString(cursor, "signo");
                // The order matches the placeholders in isConverted (date, time, amount, sign,
                // detail, fk_project, fk_category), so the array also serves as that query's
                // arguments. The project is looked up with balance 0, which only matters when its
                // name is missing from old_projects.
                String[] row = {database.getString(cursor, "fecha"), database.getString(cursor, "hora"),
                        database.getString(cursor, "cantidad"), sign, database.getString(cursor, "detalle"),
                        String.valueOf(getProject(database.getString(cursor, "proyecto"), 0)),
                        String.valueOf(getCategory(database.getString(cursor, "categoria"), sign))};
                // Without force every legacy movement is inserted; with force, a movement that
                // matches an existing row in all seven columns is skipped.
                if (!force || !isConverted(db, row)) {
                    database.insertMovement(database.getDouble(cursor, "cantidad"), sign, row[4], row[0], row[1],
                            Integer.parseInt(row[6]), Integer.parseInt(row[5]), pkUser, 0);
                }
            }
            cursor.close();
        }

        new Handler(Looper.getMainLooper()).post(this::onTablesUpdated);
    }

    /**
     * A legacy table replaces an old_* table left by an earlier conversion.
     */
    private void renameOldTable(SQLiteDatabase db, String name, String oldName) {
        // Nothing happens when the legacy table is absent, so an old_* table from an earlier run
        // is kept for a forced rerun.
        if (database.isTableExists(name)) {
            db.execSQL("DROP TABLE IF EXISTS " + oldName);
            database.renameTable(db, name, oldName);
        }
    }

    private boolean isConverted(SQLiteDatabase db, String[] row) {
        Cursor cursor = db.rawQuery("SELECT _id FROM movements WHERE date = ? AND time = ? AND amount = ?"
                + " AND sign = ? AND detail = ? AND fk_project = ? AND fk_category = ?", row);
        boolean converted = cursor.moveToFirst();
        cursor.close();
        return converted;
    }

    /**
     * Returns the project's pk; when the name lookup gives 0 the project is inserted first, and
     * the second lookup returns the new row's pk.
     */
    private int getProject(String projectName, double initialBalance) {
        if (database.getProjectByNameInt(projectName) == 0) {
            database.insertProject(projectName, initialBalance, 0);
        }
        return database.getProjectByNameInt(projectName);
    }

    private int getCategory(String categoryName, String sign) {
        // Same pattern keyed by name and sign, so one name used with both signs gives two
        // categories.
        if (database.getCategoryPk(categoryName, sign) == 0) {
            database.insertCategory(categoryName, sign);
        }
        return database.getCategoryPk(categoryName, sign);
    }

    /**
     * Runs on the main thread through the Handler post; CLEAR_TOP removes any screens stacked
     * above an ActivityMain that is already open.
     */
    private void onTablesUpdated() {
        Log.i(TAG, "onTablesUpdated()");
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
