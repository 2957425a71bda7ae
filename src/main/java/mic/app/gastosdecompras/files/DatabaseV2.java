package mic.app.gastosdecompras.files;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.json.Activate;
import mic.app.gastosdecompras.json.Delete;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.Sync;
import mic.app.gastosdecompras.json.Update;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.models.ModelCurrencies;
import mic.app.gastosdecompras.models.ModelProjectSelector;
import mic.app.gastosdecompras.models.ModelSubuser;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.NetworkState;
import mic.app.gastosdecompras.utils.Utilities;

public class DatabaseV2 extends SQLiteOpenHelper {

    private static final String TAG = "DATABASE_V2";
    private static final String PRIMARY_KEY = " (_id INTEGER PRIMARY KEY AUTOINCREMENT,";
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS ";
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    private final List<Integer> categoryPksToDelete = new ArrayList<>();
    private final List<Integer> projectPksToDelete = new ArrayList<>();
    private static final int VERSION_DATABASE = 13;

    public interface OnFinish {
        void finished(boolean onFinish);
    }

    public DatabaseV2(Context context) {
        super(context, "database", null, VERSION_DATABASE);
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    private void addColumn(SQLiteDatabase sqLiteDatabase, String table, String columnName, String type, String valueDefault) {
        try {
            if (valueDefault.isEmpty())
                sqLiteDatabase.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + type);
            else
                sqLiteDatabase.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + type + " TEXT DEFAULT '" + valueDefault + "'");
        } catch (IllegalStateException | SQLiteException exception) {
            logMessage(exception.getMessage());
        }
    }

    private void addCurrency(String code, String symbol) {
        int pk = getMaxPk("currencies", "pk_currency");
        ContentValues values = new ContentValues();
        values.put("pk_currency", pk);
        values.put("iso_code", code);
        values.put("symbol", symbol);
        insertValues("currencies", values);
    }

    private void changeDataCategories(int fkSubscription) {
        Log.i(TAG, "changeDataCategory()");
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = getCursor("SELECT * FROM categories WHERE fk_subscription = " + fkSubscription + " OR fk_subscription = " + getFkSubscription() + " GROUP BY category_name");
        while (cursor.moveToNext()) {
            String categoryName = getString(cursor, "category_name");
            Cursor sameNameCursor = getCursor("SELECT * FROM categories WHERE category_name = ? AND (fk_subscription = " + getFkSubscription() + " OR fk_subscription = " + fkSubscription + ")", categoryName);
            sameNameCursor.moveToFirst();
            if (sameNameCursor.getCount() == 1)
                db.execSQL("UPDATE categories SET fk_subscription = " + getFkSubscription() + " WHERE fk_subscription = " + fkSubscription);
            else if (sameNameCursor.getCount() >= 2) {
                processCategoryDuplicateName(db, categoryName);
            }
            sameNameCursor.close();
        }

        if (categoryPksToDelete.size() > 0) {
            for (int pkCategory : categoryPksToDelete) {
                db.delete("categories", "pk_category =  " + pkCategory, null);
            }
        }
        cursor.close();
    }

    private void changeDataMovements(int fkUser) {
        Log.i(TAG, "changeMovements()");
        SQLiteDatabase db = getWritableDatabase();
        Utilities utilities = new Utilities(context);
        String query = "UPDATE movements SET fk_user = " + utilities.getFkUser() + ", fk_sub_user = " + utilities.getPkSubUser() + " WHERE fk_user = " + fkUser;
        if (utilities.getPkUser() > 0)
            query = "UPDATE movements SET fk_user = " + utilities.getPkUser() + " WHERE fk_user = " + fkUser;
        db.execSQL(query);
    }

    private void changeDataProjects(int fkSubscription) {
        Log.i(TAG, "changeDataProjects()");
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + fkSubscription + " OR fk_subscription = " + getFkSubscription() + " GROUP BY project_name");
        while (cursor.moveToNext()) {
            String projectName = getString(cursor, "project_name");
            Cursor sameNameCursor = getCursor("SELECT * FROM projects WHERE project_name = ? AND (fk_subscription = " + getFkSubscription() + " OR fk_subscription = " + fkSubscription + ")", projectName);
            sameNameCursor.moveToFirst();
            if (sameNameCursor.getCount() == 1)
                db.execSQL("UPDATE projects SET fk_subscription = " + getFkSubscription() + " WHERE fk_subscription = " + fkSubscription);
            else if (sameNameCursor.getCount() >= 2) {
                processProjectDuplicateName(db, projectName);
            }
            sameNameCursor.close();
        }

        if (projectPksToDelete.size() > 0) {
            for (int pkProject : projectPksToDelete) {
                db.delete("projects", "pk_project =  " + pkProject, null);
            }
        }

        cursor.close();
    }

    private void createTableCategories(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTableCategories()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS categories " +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "pk_category INT, " +
                "category_name TEXT, " +
                "sign TEXT, " +
                "server_date TEXT, " +
                "deleted INT, " +
                "fk_subscription INT, " +
                "local_update INT)");
    }

    private void createTableMovements(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTableMovements()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS movements " +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pk_movement INT, " +
                "amount REAL, " +
                " sign TEXT, " +
                "detail TEXT, " +
                "date_idx TEXT, " +
                "date TEXT, " +
                "time TEXT, " +
                "day TEXT, " +
                "week TEXT, " +
                "fortnight TEXT, " +
                "month TEXT, " +
                "year TEXT, " +
                "fk_project INT, " +
                "fk_category INT, " +
                "fk_user INT, " +
                "fk_sub_user INT, " +
                "server_date TEXT, " +
                "local_update INT, " +
                "local_delete INT)");
    }

    private void createTableProjects(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTableProjects()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS projects " +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pk_project INT, " +
                "project_name TEXT, " +
                "initial_balance REAL, " +
                "server_date TEXT, " +
                "deleted INT, " +
                "selected INT, " +
                "fk_subscription INT, " +
                "local_update INT)");
    }

    private void deleteTableCategoriesSubscription(SQLiteDatabase db, int pkSubscription, boolean accountDeleted) {
        if (pkSubscription != 0 || accountDeleted) {
            db.execSQL("DELETE FROM categories WHERE fk_subscription = " + pkSubscription);
        }
    }

    private void deleteTableMovementsSubscription(SQLiteDatabase db, int pkSubscription, boolean accountDeleted) {
        if (pkSubscription != 0 || accountDeleted) {
            Cursor cursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + pkSubscription);
            while (cursor.moveToNext()) {
                int fkProject = getInteger(cursor, "pk_project");
                db.execSQL("DELETE FROM movements WHERE fk_project = " + fkProject);
            }
            cursor.close();
        }
    }

    private void deleteTableProjectSubscription(SQLiteDatabase db, int pkSubscription, boolean accountDeleted) {
        if (pkSubscription != 0 || accountDeleted) {
            db.execSQL("DELETE FROM projects WHERE fk_subscription= " + pkSubscription);
        }
    }

    private void deleteTableSubUsersSubscription(SQLiteDatabase db, int pkSubscription, boolean accountDeleted) {
        if (pkSubscription != 0 || accountDeleted) {
            db.execSQL("Delete FROM sub_users WHERE fk_subscription= " + pkSubscription);
        }
    }

    private void deleteTableUsersSubscription(SQLiteDatabase db, int pkSubscription, boolean accountDeleted) {
        if (pkSubscription != 0 || accountDeleted) {
            Cursor cursor = getCursor("SELECT * FROM subscriptions WHERE pk_subscription=" + pkSubscription);
            if (cursor.moveToFirst()) {
                int fkUser = getInteger(cursor, "fk_user");
                db.execSQL("DELETE FROM users WHERE pk_user=" + fkUser);
            }
            cursor.close();
        }
    }

    private void executeQuery(String query) {
        Log.i(TAG, "cleanServerDateCategories()");
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);
    }

    private Cursor getCursor(String sql, String... selectionArgs) throws SQLException {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    private Cursor getCursorLogin(String table, String email, String password) {
        return getWritableDatabase().rawQuery("SELECT * FROM " + table + " WHERE email = ? AND password = ?", new String[]{email, password});
    }

    private Cursor getCursorSubscription(int pkSubscription) {
        Log.i(TAG, "getSubscription()");
        Cursor cursor = getCursor("SELECT * from subscriptions  WHERE pk_subscription = " + pkSubscription);
        cursor.moveToFirst();
        return cursor;
    }

    private int getFkSubscription() {
        return new Utilities(context).getFkSubscription();
    }

    private int getMaxPk(String table, String column) {
        int pkForSubscription = getMax(table, column) + 1;
        int pkForId = getMax(table, "_id") + 1;
        return Math.max(pkForId, pkForSubscription);
    }

    private String getSQL(int fk_project, String sign) {
        return "SELECT c.category_name, count(m.fk_category), sum(m.amount), c.sign " +
                "FROM movements m, categories c " +
                "WHERE c.pk_category=m.fk_category " +
                "and m.fk_project=" + fk_project + " " +
                "and m.sign=? " +
                "AND c.deleted=0 " +
                "AND m.local_delete=0 " +
                "GROUP BY m.fk_category " +
                "ORDER BY c.category_name ASC";
    }

    private void insertDefaultCategories() {
        String[] arrayIncome = context.getResources().getStringArray(R.array.categories_income);
        for (String category : arrayIncome) {
            insertCategory(category, "+");
        }

        String[] arrayExpense = context.getResources().getStringArray(R.array.categories_expense);
        for (String category : arrayExpense) {
            insertCategory(category, "-");
        }
    }

    public void insertDefaultCurrencies() {
        addCurrency("AED", "د.إ");
        addCurrency("AKZ", "Kz");
        addCurrency("AFS", "Af");
        addCurrency("ARS", "$");
        addCurrency("AUD", "$");
        addCurrency("AZN", "ман.");
        addCurrency("BAM", "KM");
        addCurrency("BDT", "৳");
        addCurrency("BGN", "лв.");
        addCurrency("BHD", "\u0009.د.ب");
        addCurrency("BOB", "Bs.");
        addCurrency("BTC", "Ƀ");
        addCurrency("BRL", "R$");
        addCurrency("CAD", "C$");
        addCurrency("CHF", "Fr.");
        addCurrency("CLP", "$");
        addCurrency("CNY", "¥");
        addCurrency("COP", "$");
        addCurrency("CRC", "₡");
        addCurrency("CZK", "Kč");
        addCurrency("DKK", "kr");
        addCurrency("DOP", "RD$");
        addCurrency("EGP", "ج.م");
        addCurrency("EUR", "€");
        addCurrency("GBP", "£");
        addCurrency("GTQ", "Q");
        addCurrency("HKD", "$");
        addCurrency("HNL", "L");
        addCurrency("HRK", "kn");
        addCurrency("HUF", "Ft");
        addCurrency("IDR", "Rp");
        addCurrency("ILS", "₪");
        addCurrency("INR", "₹");
        addCurrency("JPY", "¥");
        addCurrency("KES", "KSh");
        addCurrency("KRW", "₩");
        addCurrency("KWD", "\u0009د.ك");
        addCurrency("KZT", "T");
        addCurrency("MAD", "درهم");
        addCurrency("LBP", "ل.ل.");
        addCurrency("LKR", "Rs");
        addCurrency("MXN", "$");
        addCurrency("MYR", "RM");
        addCurrency("NGN", "₦");
        addCurrency("NIO", "C$");
        addCurrency("NOK", "kr");
        addCurrency("NZD", "$");
        addCurrency("OMR", "ر.ع.");
        addCurrency("PAB", "$");
        addCurrency("PEN", "S/.");
        addCurrency("PHP", "₱");
        addCurrency("PKR", "Rs");
        addCurrency("PLN", "zł");
        addCurrency("PYG", "Gs.");
        addCurrency("RON", "lei");
        addCurrency("RUB", "₽");
        addCurrency("RWF", "R₣");
        addCurrency("SAR", "ر.س");
        addCurrency("SEK", "kr");
        addCurrency("SGD", "$");
        addCurrency("SVC", "₡");
        addCurrency("THB", "฿");
        addCurrency("TND", "د.ت");
        addCurrency("TRY", "₺");
        addCurrency("TWD", "$");
        addCurrency("TZS", "Tsh");
        addCurrency("UAH", "₴");
        addCurrency("USD", "$");
        addCurrency("UYU", "$U");
        addCurrency("VEF", "Bs.");
        addCurrency("VND", "₫");
        addCurrency("XOF", "CFA");
        addCurrency("ZAR", "R");
    }

    private void insertValues(String tableName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.insert(tableName, null, values);
        } catch (SQLiteException exception) {
            logMessage(exception.getMessage());
        }
    }

    private boolean isColumnNotExist(SQLiteDatabase db, String table, String columnName) {
        int index;
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT * FROM " + table, null);
            index = cursor.getColumnIndex(columnName);
            cursor.close();
        } catch (Exception e) {
            Log.i(TAG, "error: " + e.getMessage());
            return true;
        }
        return index == -1;
    }

    private void logMessage(String message) {
        try {
            Log.e(TAG, message);
        } catch (RuntimeException ignored) {
            Log.i(TAG, "RuntimeException");
        }
    }

    public void onLocalUserLogin(int pkSubscription, OnFinish onFinish, Boolean syncResult) {
        Cursor cursor = getCursor("SELECT MIN(pk_project) FROM projects WHERE fk_subscription = " + pkSubscription);
        if (cursor.moveToFirst()) {
            int minPkProject = cursor.getInt(0);
            setSelectedProject(minPkProject);
            cursor.close();
        }
        onFinish.finished(true);
    }

    public void onServerLoginByFirstProject(OnFinish onFinish, Boolean syncResult) {
        Cursor cursor = getCursor("SELECT MIN(pk_project) FROM projects WHERE fk_subscription = " + getFkSubscription());
        if (cursor.moveToFirst()) {
            int minPkProject = cursor.getInt(0);
            setSelectedProject(minPkProject);
            cursor.close();
        }
        onFinish.finished(true);
    }

    public void onServerLoginWithResult(OnFinish onFinish, Boolean syncResult) {
        Cursor cursor = getCursor("SELECT MIN(pk_project) FROM projects WHERE fk_subscription = " + getFkSubscription());
        if (cursor.moveToFirst()) {
            int minPkProject = cursor.getInt(0);
            setSelectedProject(minPkProject);
            cursor.close();
        }
        onFinish.finished(syncResult);
    }

    public void onSubUserLogin(int pkSubscription, OnFinish onFinish, Boolean syncResult) {
        Cursor cursor = getCursor("SELECT MIN(pk_project) FROM projects WHERE fk_subscription = " + pkSubscription);
        if (cursor.moveToFirst()) {
            int minPkProject = cursor.getInt(0);
            setSelectedProject(minPkProject);
            cursor.close();
        }
        onFinish.finished(true);
    }

    private void processCategoryDuplicateName(SQLiteDatabase db, String categoryName) {
        Log.i(TAG, "processCategoryDuplicateName()");
        Cursor newCursor;
        Cursor cursor = getCursor("SELECT * FROM categories WHERE fk_subscription = 0 AND category_name = ?", categoryName);
        if (cursor.moveToFirst()) {
            int pkCategory = getInteger(cursor, "pk_category");
            categoryPksToDelete.add(pkCategory);

            newCursor = getCursor("SELECT * FROM categories WHERE fk_subscription = " + getFkSubscription() + " AND category_name = ?", categoryName);
            if (newCursor.moveToFirst()) {
                int pkCategory2 = getInteger(newCursor, "pk_category");
                db.execSQL("UPDATE movements SET fk_category = " + pkCategory2 + " WHERE fk_category = " + pkCategory);
            }

        } else {
            newCursor = getCursor("SELECT * FROM categories WHERE fk_subscription = " + getFkSubscription() + " AND category_name = ?", categoryName);
            if (newCursor.moveToFirst() && newCursor.getCount() >= 2) {

                newCursor = getCursor("SELECT pk_category FROM categories WHERE server_date = ' ' AND fk_subscription = " + getFkSubscription() + " AND category_name = ?", categoryName);
                if (newCursor.moveToFirst()) {
                    int pkCategory2 = newCursor.getInt(0);
                    categoryPksToDelete.add(pkCategory2);
                    newCursor = getCursor("SELECT * FROM categories WHERE fk_subscription = " + getFkSubscription() + " AND category_name = ? AND server_date != ' '", categoryName);
                    if (newCursor.moveToFirst()) {
                        int pkCategory = getInteger(newCursor, "pk_category");
                        db.execSQL("UPDATE movements SET fk_category = " + pkCategory + " WHERE fk_category = " + pkCategory2);
                    }
                }
            }
        }
        newCursor.close();
    }

    private void processProjectDuplicateName(SQLiteDatabase db, String projectName) {
        Log.i(TAG, "processProjectDuplicateName()");
        Cursor newCursor;
        int fkSubscription = getFkSubscription();

        Cursor cursor = getCursor("SELECT * FROM projects WHERE fk_subscription = 0 AND project_name = ?", projectName);
        if (cursor.moveToFirst()) {
            int pkProject = getInteger(cursor, "pk_project");
            projectPksToDelete.add(pkProject);

            newCursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + fkSubscription + " AND project_name = ?", projectName);
            if (newCursor.moveToFirst()) {
                int pkProject2 = getInteger(newCursor, "pk_project");
                db.execSQL("UPDATE movements SET fk_project = " + pkProject2 + " WHERE fk_project = " + pkProject);
            }

        } else {
            newCursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + fkSubscription + " AND project_name = ?", projectName);
            if (newCursor.moveToFirst() && newCursor.getCount() >= 2) {

                newCursor = getCursor("SELECT pk_project FROM projects WHERE server_date = ' ' AND fk_subscription = " + fkSubscription + " AND project_name = ?", projectName);
                if (newCursor.moveToFirst()) {
                    int pkProject2 = newCursor.getInt(0);
                    projectPksToDelete.add(pkProject2);
                    newCursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + fkSubscription + " AND project_name = ? AND server_date != ' '", projectName);
                    if (newCursor.moveToFirst()) {
                        int pkProject = getInteger(newCursor, "pk_project");
                        db.execSQL("UPDATE movements SET fk_project = " + pkProject + " WHERE fk_project = " + pkProject2);
                    }
                }
            }
        }
        newCursor.close();
    }

    private void renameColumn(SQLiteDatabase sqLiteDatabase, String table, String columnName, String newColumnName) {
        String sql = "ALTER TABLE " + table + " RENAME COLUMN " + columnName + " TO " + newColumnName;
        try {
            sqLiteDatabase.execSQL(sql);
        } catch (IllegalStateException | SQLiteException exception) {
            logMessage(exception.getMessage());
        }
    }

    private void selectDefaultProject() {
        int count = getCount("projects", "pk_project");
        if (count == 1) {
            int fkProject = getMax("projects", "pk_project");
            setSelectedProject(fkProject);
        }
    }

    private void setFinishSubscription(int fkSubscription, ContentValues values) {
        updateValues("subscriptions", values, "pk_subscription = " + fkSubscription);
    }

    private void updateColumnInteger(String table, String columnName, int columnValue, String condition) {
        ContentValues values = new ContentValues();
        values.put(columnName, columnValue);
        updateValues(table, values, condition);
    }

    private void updateColumnString(String table, String serverDate, String condition) {
        ContentValues values = new ContentValues();
        values.put("server_date", serverDate);
        updateValues(table, values, condition);
    }

    private void updateValues(String tableName, ContentValues values, String where) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(tableName, values, where, null);
        } catch (SQLiteException exception) {
            logMessage(exception.getMessage());
        }
    }

    private void updateValues(String tableName, ContentValues values, String where, String... whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update(tableName, values, where, whereArgs);
        } catch (SQLiteException exception) {
            logMessage(exception.getMessage());
        }
    }

    private void validationProjectSelected(int fkSubscription) {

        SQLiteDatabase db = getWritableDatabase();
        String sql = "UPDATE projects SET selected=0 WHERE selected = 1";
        db.execSQL(sql);
        Cursor cursor = db.rawQuery("SELECT MIN(pk_project) FROM projects WHERE fk_subscription = " + fkSubscription, null);
        if (cursor.moveToFirst()) {
            int pkProject = getInteger(cursor, "pk_project");
            sql = "UPDATE projects SET selected = 1 WHERE pk_project = " + pkProject;
            db.execSQL(sql);
        }
        cursor.close();
    }

    private void validationSetDataServerCategory(int pkCategory, String categoryName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = getCursor("SELECT * FROM categories WHERE pk_category = " + pkCategory);
        Cursor cursor1;
        if (cursor.moveToFirst()) {
            cursor.close();
            cursor1 = getCursor("SELECT * FROM categories WHERE pk_category = " + pkCategory + " AND fk_subscription = 0");
            if (cursor1.moveToFirst()) {
                int max = getMax("categories","pk_category");
                db.execSQL("UPDATE categories SET pk_category = " + max + " WHERE pk_category = " + pkCategory + " AND fk_subscription = 0");
            }
            updateValues("categories", values, "pk_category = " + pkCategory);
        } else {
            cursor1 = getCursor("SELECT * FROM categories WHERE category_name = ? AND fk_subscription = " + getFkSubscription(), categoryName);
            if (cursor1.moveToFirst()) {
                int localPkCategory = getInteger(cursor1, "pk_category");
                updateValues("categories", values, "category_name = ?", categoryName);
                db.execSQL("UPDATE movements SET fk_category = " + pkCategory + " WHERE fk_category = " + localPkCategory);
            }
        }
        cursor1.close();
    }

    private void validationSetDataServerProject(int pkProject, String projectName, ContentValues values) {
        Log.i(TAG, "validationSetDataServerProject()");
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = getCursor("SELECT * FROM projects WHERE pk_project = " + pkProject);
        Cursor cursor1;
        if (cursor.moveToFirst()) {
            cursor.close();
            cursor1 = getCursor("SELECT * FROM projects WHERE pk_project = " + pkProject + " AND fk_subscription = 0");
            if (cursor1.moveToFirst()) {
                int newPkProject = getMax("projects", "pk_project");
                db.execSQL("UPDATE projects SET pk_project =" + newPkProject + " WHERE pk_project = " + pkProject + " AND fk_subscription = 0");
            }
            updateValues("projects", values, "pk_project = " + pkProject);
        } else {
            cursor1 = getCursor("SELECT * FROM projects WHERE project_name = ? AND fk_subscription = " + getFkSubscription(), projectName);
            if (cursor1.moveToFirst()) {
                updateValues("projects", values, "project_name = ? AND fk_subscription = " + getFkSubscription(), projectName);
                int localPkProject = getInteger(cursor1, "pk_project");
                db.execSQL("UPDATE movements SET fk_project = " + pkProject + " WHERE fk_project = " + localPkProject);
            }
        }
        cursor1.close();
    }

    private void verifyLoginLocalUser(int pkUser, String email, OnFinish onFinish) {
        Log.i(TAG, "verifyLoginLocalUser()");
        preferences.edit().putInt("pk_user", pkUser).apply();
        preferences.edit().putString("email", email).apply();
        preferences.edit().putInt("owner", 1).apply();
        Cursor cursorSubscription = getCursorByPk(pkUser, "subscriptions", "fk_user");
        if (cursorSubscription.moveToFirst()) {
            Log.i(TAG, "se movio el primer cursor");
            int pkSubscription = getInteger(cursorSubscription, "pk_subscription");
            new Sync(context).getAll(result -> onLocalUserLogin(pkSubscription, onFinish, result));
        }
        cursorSubscription.close();
    }

    private Cursor verifyLoginServiceUser(String email, String table) {
        return getWritableDatabase().rawQuery("SELECT * FROM " + table + " WHERE email = ?", new String[]{email});
    }

    private boolean verifyLoginSubUser(String email, String password, int action, OnFinish onFinish) {
        Cursor cursorSubUser;
        if (action == 1)
            cursorSubUser = verifyLoginServiceUser(email, "sub_users");
        else
            cursorSubUser = getCursorLogin("sub_users", email, password);
        if (cursorSubUser.moveToFirst()) {
            if (getInteger(cursorSubUser, "deleted") == 0) {
                int pkSubUser = getInteger(cursorSubUser, "pk_sub_user");
                int fkSubscription = getInteger(cursorSubUser, "fk_subscription");
                cursorSubUser.close();
                preferences.edit().putInt("pk_sub_user", pkSubUser).apply();
                Cursor cursorSubscription = getCursorSubscription(fkSubscription);
                int fkUser = getInteger(cursorSubscription, "fk_user");
                preferences.edit().putInt("fk_user", fkUser).apply();
                preferences.edit().putString("email", email).apply();
                preferences.edit().putInt("owner", 0).apply();
                if (cursorSubscription.moveToFirst()) {
                    cursorSubscription.close();
                    new Sync(context).getAll(result -> onSubUserLogin(fkSubscription, onFinish, result));
                    return true;
                }
            } else {
                Toast.makeText(context, R.string.delete_subuser, Toast.LENGTH_SHORT).show();
            }
        }
        cursorSubUser.close();
        return false;
    }

    public void changeSubscriptionData(OnFinish onFinish) {
        Log.i(TAG, "changeSubscriptionData()");
        changeDataCategories(0);
        changeDataProjects(0);
        changeDataMovements(0);
        onFinish.finished(true);
    }

    public void cleanServerDate(int fkSubscription, int pkUser) {
        Log.i(TAG, "cleanServerDate()");
        Utilities utilities = new Utilities(context);
        String query = "UPDATE categories SET server_date = ' ' WHERE fk_subscription = " + fkSubscription;
        executeQuery(query);

        query = "UPDATE projects SET server_date = ' ' WHERE fk_subscription = " + fkSubscription;
        executeQuery(query);

        query = "UPDATE movements SET server_date = ' ' WHERE fk_user = " + pkUser;
        executeQuery(query);
    }

    public void cleanTableSubscriptions(int pkUser) {
        String sql = "DELETE FROM subscriptions WHERE fk_user != " + pkUser;
        executeQuery(sql);
    }

    public void createTableCurrencies(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTableCurrencies()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  currencies" + PRIMARY_KEY +
                "pk_currency INT, " +
                "iso_code TEXT, " +
                "symbol TEXT)");
    }

    public void createTablePreferences(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTablePreferences()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  preferences " + PRIMARY_KEY +
                "pk_preference INT, " +
                "fk_user INT, " +
                "fk_sub_user INT, " +
                "symbol_side INT, " +
                "decimal_format INT, " +
                "show_symbol INT, " +
                "show_iso_code INT, " +
                "decimal_number INT," +
                "date_format INT," +
                "time_format INT, " +
                "server_date TEXT, " +
                "local_update INT)");
    }

    public void createTableSubUsers(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTableSubUsers()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  sub_users" + PRIMARY_KEY +
                "pk_sub_user INT, " +
                "email TEXT, " +
                "password TEXT, " +
                "name TEXT, " +
                "deleted INT, " +
                "column_add INT, " +
                "column_update INT, " +
                "column_delete INT , " +
                "fk_subscription INT, " +
                "server_date TEXT, " +
                "fk_currency INT, " +
                "local_update INT)");
    }

    public void createTableSubscriptions(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTableSubscriptions()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  subscriptions " + PRIMARY_KEY +
                "pk_subscription INT ," +
                "fk_user INT, " +
                "subscription_start TEXT, " +
                "subscription_finish TEXT, " +
                "type INT, " +
                "finish INT, " +
                "local_update INT)");
    }

    public void createTableUsers(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "createTableUsers()");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  users " + PRIMARY_KEY +
                "pk_user INT, " +
                "email TEXT, " +
                "name TEXT, " +
                "password TEXT, " +
                "license TEXT, " +
                "country_code TEXT, " +
                "city TEXT, " +
                "server_date TEXT, " +
                "fk_currency INT, " +
                "local_update INT)");
    }

    public void delete(int id, String table_name, String primaryKey) {
        Log.i(TAG, "delete()");
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + table_name + " where " + primaryKey + "=" + id);
    }

    public void deleteAllMovements() {
        SQLiteDatabase db = getWritableDatabase();
        Utilities utilities = new Utilities(context);
        db.execSQL("DELETE FROM movements WHERE fk_user=" + utilities.getPkUser());
    }

    public void deleteDataSubscription(boolean accountDeleted, OnFinish onFinish) {
        SQLiteDatabase db = getWritableDatabase();
        Utilities utilities = new Utilities(context);
        int pkSubscription = utilities.getFkSubscription();
        deleteTableMovementsSubscription(db, pkSubscription, accountDeleted);
        deleteTableProjectSubscription(db, pkSubscription, accountDeleted);
        deleteTableCategoriesSubscription(db, pkSubscription, accountDeleted);
        if (!new Utilities(context).isLogged()) {
            deleteTableUsersSubscription(db, pkSubscription, accountDeleted);
            deleteTableSubUsersSubscription(db, pkSubscription, accountDeleted);
            delete(pkSubscription, "subscriptions", "pk_subscription");
        }
        onFinish.finished(true);
    }

    public void deleteMovement(int pkMovement) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        if (getFkSubscription() == 0)
            sqLiteDatabase.execSQL("DELETE FROM movements WHERE pk_movement = " + pkMovement);
        else {
            new Delete(context).jsonDeleteMovements(pkMovement);
        }
    }

    public boolean deleteProjects(int pkProject) {
        Log.i(TAG, "deleteProjects()");
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT pk_project FROM projects where pk_project=" + pkProject + " and selected=1";
        Cursor cursor = getCursor(sql);
        if (cursor.moveToFirst()) {
            //si es mayor a cero(uno), significa que ya se tiene seleccionado de antemano y no puede ser borrado
            if (cursor.getInt(0) > 0) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return false;
            }
        } else {

            sql = "update projects " +
                    "set deleted=1 where pk_project=" + pkProject;
            db.execSQL(sql);
            if (getFkSubscription() > 0)
                new Delete(context).jsonDeleteProjects(pkProject);
            return true;
        }
    }

    public void deleteWhereLocalDelete() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Utilities utilities = new Utilities(context);
        int fkUser = utilities.getOwner() == 1 ? utilities.getPkUser() : utilities.getFkUser();
        sqLiteDatabase.execSQL("DELETE FROM movements WHERE local_delete = 1 AND fk_user = '" + fkUser + "'");
    }

    public boolean existStringSubscription(String table, String column, String key, int fkSubscription) {
        Cursor cursor = getCursor("SELECT * FROM " + table + " WHERE " + column + "=? AND fk_subscription = " + fkSubscription, key);
        boolean existColumn = cursor.moveToFirst();
        cursor.close();
        return existColumn;
    }

    public boolean existStringSubscriptionCategories(String sign, String column, String key, int fkSubscription) {
        Log.i(TAG, "existStringSubscriptionCategories()");
        Cursor cursor = getCursor("SELECT * FROM categories WHERE " + column + "=? AND fk_subscription = " + fkSubscription + " AND sign = ?", key, sign);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else
            return false;
    }

    public boolean finishSubscription() {
        DatabaseV2 data = new DatabaseV2(context);
        Utilities utilities = new Utilities(context);
        int fkSubscription = utilities.getFkSubscription();
        Cursor cursor = data.getCursorByPk(fkSubscription, "subscriptions", "pk_subscription");
        int finished = 1;
        if (cursor.moveToFirst())
            finished = data.getInteger(cursor, "finish");
        return finished == 1;
    }

    public boolean getBoolean(Cursor cursor, String columnName) {
        boolean result = false;
        if (cursor != null) {
            try {
                int column = getInteger(cursor, columnName);
                if (column == 1)
                    result = true;
            } catch (IllegalStateException | SQLiteException exception) {
                logMessage(columnName + ": " + exception.getMessage());
            }
        }
        return result;
    }

    public String getCategoryName(int pkCategory) {
        Cursor cursor = getCursor("SELECT * FROM categories where pk_category = " + "'" + pkCategory + "'");
        String categoryName = "";
        if (cursor.moveToFirst())
            categoryName = getString(cursor, "category_name");
        cursor.close();
        return categoryName;

    }

    public int getCategoryPk(String categoryName, String sign) {
        Cursor cursor = getCursor("SELECT * FROM categories where category_name = ? AND fk_subscription = " + getFkSubscription() + " AND sign=?", categoryName, sign);
        int fkCategoryId = 0;
        if (cursor.moveToFirst())
            fkCategoryId = getInteger(cursor, "pk_category");
        cursor.close();
        return fkCategoryId;
    }

    public int getCount(String table_name, String column_name) {
        int count = 0;
        Cursor cursor;
        if (column_name.equals("_COLUMN_") || column_name.equals("_ROW_")) {
            cursor = getCursor("SELECT * FROM " + table_name);
            if (cursor.moveToFirst()) {
                if (column_name.equals("_ROW_"))
                    count = cursor.getCount();
                else
                    count = cursor.getColumnCount();
            }
        } else {
            cursor = getCursor("SELECT COUNT(" + column_name + ") FROM " + table_name);
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public String getCurrency(int pkUser, String field) {
        String sql = "SELECT " + field + " FROM users u, currencies c WHERE u.fk_currency = c.pk_currency AND pk_user =" + pkUser;
        Cursor cursor = getCursor(sql);
        String value = "";
        if (cursor.moveToFirst())
            value = cursor.getString(0);
        cursor.close();
        return value;
    }

    public Cursor getCursor(String sql) throws SQLException {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(sql, null);
    }

    public Cursor getCursorAllCategories(String sign, int pkSubscription) {
        Log.i(TAG, "getCursorAllCategories()");
        String where = "where deleted=0 and sign=? and fk_subscription=" + pkSubscription + " ORDER BY category_name COLLATE NOCASE";
        if (sign.equals(""))
            return getCursor("SELECT * from categories where deleted=0 and sign!='z' and fk_subscription=" + pkSubscription);
        return getCursor("SELECT * from categories " + where, sign);
    }

    public Cursor getCursorByPk(int pkTable, String table, String primaryKey) {
        String sql = "SELECT * from " + table + "  where " + primaryKey + " = " + pkTable;
        Cursor cursor = getCursor(sql);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getCursorCategories(String sign) {
        Cursor cursor = getCursor("SELECT * from categories where sign = ? AND fk_subscription = " + getFkSubscription() + " AND deleted = 0 ORDER BY category_name ASC", sign);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getCursorMovementsByCategory(int pkCategory, int pkProject, String sign) {
        String sql = "SELECT m._id,m.pk_movement,category_name,amount,date,m.sign,detail,time " +
                "from movements m,categories " +
                "where fk_category = " + pkCategory + " and fk_category = pk_category " +
                "and fk_project = " + pkProject + " " +
                "AND m.local_delete=0 " +
                "AND m.sign=?";
        Cursor cursor = getCursor(sql, sign);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getCursorMovementsByProject(int fk_project, String sign) {
        Log.i(TAG, "getMovementsByProjectCursor()");
        String sql;
        if (sign.equals("+-"))
            sql = "SELECT m._id," +
                    "m.pk_movement,c.pk_category,m.pk_movement,m.detail,m.amount,m.sign,c.category_name,m.date,m.time,c.deleted " +
                    "from movements m, categories c " +
                    "where  m.fk_project = " + fk_project + " and c.pk_category = m.fk_category AND c.deleted = 0 AND m.local_delete = 0 " +
                    "ORDER BY date_idx DESC";
        else
            sql = "SELECT m._id ," +
                    "m.pk_movement,c.pk_category,m.pk_movement,m.detail,m.amount,m.sign,c.category_name,m.date,m.time,c.deleted " +
                    "from movements m, categories c " +
                    "where  m.fk_project = " + fk_project + " and c.pk_category = m.fk_category and m.sign = ? AND c.deleted = 0 AND m.local_delete=0 " +
                    "ORDER BY date_idx DESC";
        Cursor cursor = sign.equals("+-") ? getCursor(sql) : getCursor(sql, sign);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getCursorProject(int pk_project) {
        String sql = "SELECT * from  projects where pk_project = " + pk_project;
        Cursor cursor = getCursor(sql);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getCursorProjectsBySubscription() {
        Log.i(TAG, "getCursorProjectsBySubscription()");
        Cursor cursor = getCursor("SELECT * from projects where fk_subscription = " + getFkSubscription() + " and deleted = '0' ORDER BY project_name");
        try {
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return cursor;
    }

    public double getDouble(Cursor cursor, String columnName) {
        double result = 0;
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(columnName);
                result = cursor.getDouble(column);
            } catch (IllegalStateException | SQLiteException exception) {
                logMessage(columnName + ": " + exception.getMessage());
            }
        }
        return result;
    }

    public double getInitialBalance(int fkProject) {
        Cursor cursor = getCursor("SELECT * FROM projects WHERE pk_project = " + "'" + fkProject + "'");
        double initialBalance = 0;
        if (cursor.moveToFirst())
            initialBalance = getDouble(cursor, "initial_balance");
        cursor.close();
        return initialBalance;
    }

    public int getInteger(Cursor cursor, String columnName) {
        int result = 0;
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(columnName);
                result = cursor.getInt(column);
            } catch (IllegalStateException | SQLiteException exception) {
                logMessage(columnName + ": " + exception.getMessage());
            }
        }
        return result;
    }

    public List<ModelCurrencies> getListCurrencies(String tableName, String key, int pkUser) {
        Log.i(TAG, "getListCurrencies()");
        List<ModelCurrencies> list = new ArrayList<>();
        int fkCurrency = 0;
        Cursor cursor = getCursor("SELECT fk_currency FROM " + tableName + " WHERE " + key + " = " + "'" + pkUser + "'");
        if (cursor.moveToFirst())
            fkCurrency = cursor.getInt(0);
        cursor.close();

        Cursor cursorCurrencies = getCursor("SELECT * FROM currencies");
        while (cursorCurrencies.moveToNext()) {
            String code = getString(cursorCurrencies, "iso_code");
            String symbol = getString(cursorCurrencies, "symbol");
            int pkCurrency = getInteger(cursorCurrencies, "pk_currency");
            if (getInteger(cursorCurrencies, "pk_currency") == fkCurrency)
                list.add(new ModelCurrencies(pkCurrency, code, symbol, true));
            else
                list.add(new ModelCurrencies(pkCurrency, code, symbol, false));
        }

        cursorCurrencies.close();
        return list;
    }

    public List<Integer> getListIntegerSubscription(String table, String item, String fkSubscription, int pkSubscription) {
        Log.i("DBS", "getListIntegerSubscription()");
        List<Integer> list = new ArrayList<>();
        String sql = "SELECT " + item + " FROM " + table + " WHERE " + fkSubscription + " = " + pkSubscription;
        Cursor cursor = getCursor(sql);
        while (cursor.moveToNext()) {
            list.add(getInteger(cursor, item));
        }
        cursor.close();
        return list;
    }

    public List<Integer> getListIntegerSubscriptionMovements(String table, String item, String fkSubscription, int pkSubscription, int pkProject) {
        Log.i("DBS", "getListIntegerSubscription()");
        List<Integer> list = new ArrayList<>();
        String sql = "SELECT " + item + " FROM " + table + " WHERE " + fkSubscription + " = " + pkSubscription + " AND fk_project=" + pkProject;
        Cursor cursor = getCursor(sql);
        while (cursor.moveToNext()) {
            list.add(getInteger(cursor, item));
        }
        cursor.close();
        return list;
    }

    public List<ModelSubuser> getListModelSubusers(String table, int fkSubscription, String pkColumn, String nameColumn) {
        Log.i(TAG, "getListSubUsers()");
        String sql = "SELECT * from " + table + " where fk_subscription ='" + fkSubscription + "' AND deleted = '0'";
        Cursor cursor = getCursor(sql);
        List<ModelSubuser> array = new ArrayList<>();
        while (cursor.moveToNext()) {
            boolean deleted = getInteger(cursor, "deleted") == 1;
            array.add(new ModelSubuser(getInteger(cursor, pkColumn), getString(cursor, nameColumn), deleted));
        }
        cursor.close();
        return array;
    }

    public List<ModelProjectSelector> getListProjects(int subscription) {
        List<ModelProjectSelector> list = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + subscription + " AND deleted = 0 ORDER BY project_name ASC");
        if (cursor.moveToFirst()) {
            do {
                boolean selected = getBoolean(cursor, "selected");
                int pkProject = getInteger(cursor, "pk_project");
                String projectName = getString(cursor, "project_name");
                list.add(new ModelProjectSelector(pkProject, projectName, selected));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public List<ModelCategory> getListReport(int pkProject, String sign) {
        List<ModelCategory> list = new ArrayList<>();

        Cursor cursor;
        if (sign.equals("+-")) {

            cursor = getCursor(getSQL(pkProject, "+"), "+");
            if (cursor.moveToFirst()) {
                do {
                    String name = getString(cursor, "category_name");
                    double amount = cursor.getDouble(2);
                    int count = cursor.getInt(1);
                    list.add(new ModelCategory(name, amount, count, "+"));
                } while (cursor.moveToNext());
            }

            Cursor expenseCursor = getCursor(getSQL(pkProject, "-"), "-");
            if (expenseCursor.moveToFirst()) {
                do {
                    String name = getString(expenseCursor, "category_name");
                    double amount = expenseCursor.getDouble(2);
                    int count = expenseCursor.getInt(1);
                    list.add(new ModelCategory(name, amount, count, "-"));
                } while (expenseCursor.moveToNext());
            }

            expenseCursor.close();
        } else {

            cursor = getCursor(getSQL(pkProject, sign), sign);
            if (cursor.moveToFirst()) {
                do {
                    String name = getString(cursor, "category_name");
                    double amount = cursor.getDouble(2);
                    int count = cursor.getInt(1);
                    list.add(new ModelCategory(name, amount, count, sign));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        Collections.sort(list, (row1, row2) -> Double.compare(row2.getAmount(), row1.getAmount()));
        return list;
    }

    public int getMax(String table, String column) {
        Cursor cursor = getCursor("SELECT MAX(" + column + ") FROM " + table);
        int number = 0;
        if (cursor.moveToFirst())
            number = cursor.getInt(0);
        cursor.close();
        return number;
    }

    public double getMovementsSum(int fkProject, String sign) {
        Cursor cursor = getCursor("SELECT SUM(m.amount) FROM movements m, categories c WHERE m.sign = ? AND m.fk_project = " + "'" + fkProject + "' AND m.fk_category = c.pk_category AND c.deleted=0 AND m.local_delete=0", sign);
        double amount = 0;
        if (cursor.moveToFirst())
            amount = cursor.getDouble(0);
        cursor.close();
        return amount;
    }

    public int getProjectByNameInt(String projectName) {
        Cursor cursor = getCursor("SELECT * from  projects where project_name=?", projectName);
        int projectCode = 0;
        if (cursor.moveToFirst())
            projectCode = getInteger(cursor, "pk_project");
        else
            cursor.close();
        return projectCode;
    }

    public String getSelectedProjectName() {
        Cursor cursor = getCursor("SELECT * from  projects where selected = '1'");
        String selectedProject = "";
        if (cursor.moveToFirst())
            selectedProject = getString(cursor, "project_name");
        else
            cursor.close();
        return selectedProject;
    }

    public int getSelectedProjectPk() {
        int pkSubscription = getFkSubscription();
        if (pkSubscription == 0) {
            Cursor cursor = getCursor("SELECT * from  projects where selected = '1' AND fk_subscription = 0");
            if (cursor.moveToFirst()) {
                int pk_project = getInteger(cursor, "pk_project");
                cursor.close();
                return pk_project;
            } else {
                cursor = getCursor("SELECT MIN(pk_project) FROM projects");
                cursor.moveToFirst();
                int minPkProject = cursor.getInt(0);
                setSelectedProject(minPkProject);
                cursor.close();
                return minPkProject;
            }
        } else {
            Cursor cursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + pkSubscription + " AND selected = 1");
            if (cursor.moveToFirst()) {
                if (cursor.getCount() != 0) {
                    int pkProject = getInteger(cursor, "pk_project");
                    cursor.close();
                    return pkProject;
                }
                validationProjectSelected(pkSubscription);
            } else if (cursor.getCount() == 0) {
                Cursor minCursor = getCursor("SELECT MIN(pk_project) FROM projects WHERE fk_subscription = " + pkSubscription);
                minCursor.moveToFirst();
                int minPkProject = minCursor.getInt(0);
                setSelectedProject(minPkProject);
                minCursor.close();
                return minPkProject;
            }
            cursor.close();
        }
        return 0;
    }

    public String getString(Cursor cursor, String columnName) {
        String result = "";
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(columnName);
                result = cursor.getString(column);
            } catch (IllegalStateException | SQLiteException exception) {
                logMessage(columnName + ": " + exception.getMessage());
            }
        }
        if (result == null)
            result = "";
        return result;
    }

    public double getSumMovements(String sign, int pk_project) {
        // "+-" returns the balance: income minus expenses
        if (sign.equals("+-")) {
            float sumExpenses;
            float sumIncome;
            String sql = "SELECT sum(m.amount) " +
                    "from movements m, categories c " +
                    "WHERE m.fk_project=" + pk_project + " " +
                    "AND m.sign='-' " +
                    "AND c.pk_category = m.fk_category " +
                    "AND c.deleted = 0 " +
                    "AND m.local_delete=0";
            Cursor cursor = getCursor(sql);
            sumExpenses = 0;
            if (cursor.moveToFirst())
                sumExpenses = cursor.getFloat(0);

            sql = "SELECT sum(m.amount) " +
                    "from movements m, categories c " +
                    "where m.fk_project=" + pk_project + " " +
                    "AND m.sign='+' " +
                    "AND c.pk_category = m.fk_category " +
                    "AND c.deleted = 0  " +
                    "AND m.local_delete=0";
            cursor = getCursor(sql);
            sumIncome = 0;
            if (cursor.moveToFirst())
                sumIncome = cursor.getFloat(0);
            cursor.close();
            return sumIncome - sumExpenses;
        } else {
            double sum = 0;
            String sql = "SELECT sum(m.amount) " +
                    "from movements m, categories c " +
                    "where m.fk_project=" + pk_project + " and m.sign=? " +
                    "AND m.fk_category = c.pk_category " +
                    "AND c.deleted = 0  " +
                    "AND m.local_delete=0";
            Cursor cursor = getCursor(sql, sign);
            if (cursor.moveToFirst()) {
                sum = cursor.getFloat(0);
                cursor.close();
            }
            return sum;
        }
    }

    public double getSumMovementsCategory(int pkCategory, int pkProject, String sign) {
        String sql = "SELECT SUM(amount) FROM movements WHERE fk_project=" + pkProject + " AND fk_category = " + "'" + pkCategory + "'" + " AND local_delete=0 AND sign=?";
        Cursor cursor = getCursor(sql, sign);
        if (cursor.moveToFirst()) {
            double sum = cursor.getFloat(0);
            cursor.close();
            return sum;
        }
        cursor.close();
        return 0;
    }

    public String getVersion() {
        SQLiteDatabase db = getWritableDatabase();
        return String.valueOf(db.getVersion());
    }

    public final void resetDatabase() {
        // Obtén la base de datos SQLite
        SQLiteDatabase db = getWritableDatabase();

        // Realiza operaciones dentro de un bloque try-catch para manejar posibles excepciones
        try {
            // Borra las tablas existentes
            db.execSQL("DROP TABLE IF EXISTS categories");
            db.execSQL("DROP TABLE IF EXISTS movements");
            db.execSQL("DROP TABLE IF EXISTS projects");
            db.execSQL("DROP TABLE IF EXISTS sub_users");
            db.execSQL("DROP TABLE IF EXISTS subscriptions");
            db.execSQL("DROP TABLE IF EXISTS currencies");

        } catch (IllegalStateException | SQLiteException exception) {
            logMessage(exception.getMessage());
        }

        // Crea nuevamente las tablas llamando al método onCreate
        onCreate(db);
        verifyColumns();

        // Inserta los datos predeterminados
        insertDefault();
    }

    public void insertCategory(String category_name, String sign) {
        Log.i(TAG, "insertCategory()");
        if (category_name.contains("'"))
            category_name = category_name.replace("'", "");

        Cursor cursor = getCursor("SELECT * FROM categories WHERE category_name = ? COLLATE NOCASE " + " AND fk_subscription=" + getFkSubscription() + " AND sign=? AND deleted=1", category_name, sign);

        if (cursor.moveToFirst()) {

            int pkCategory = getInteger(cursor, "pk_category");
            setDelete("categories", pkCategory, "pk_category", 0);
            if (getFkSubscription() > 0)
                new Activate(context).categories(pkCategory);
        } else {
            int pkCategory = getMaxPk("categories", "pk_category");
            ContentValues values = new ContentValues();
            values.put("category_name", category_name);
            values.put("sign", sign);
            values.put("deleted", 0);
            values.put("server_date", " ");
            values.put("fk_subscription", getFkSubscription());
            values.put("pk_category", pkCategory);
            insertValues("categories", values);

            if (getFkSubscription() > 0)
                new Insert(context).jsonInsertCategories(category_name, sign, getFkSubscription());
        }
        cursor.close();
    }

    public void insertDefault() {
        Log.i(TAG, "insertDefault()");
        insertDefaultProjects();
        insertDefaultCategories();
        insertDefaultCurrencies();
    }

    public void insertDefaultPreference(DatabaseV2 db, int pkUser) {
        insertPreferences(pkUser, 0, 0,
                0, 1, 0, 2,
                1, 1);
    }

    public void insertDefaultProjects() {
        Log.i(TAG, "projectsDefault()");
        insertProject(functions.getstr(R.string.project) + " 1", 5000, 0);
        insertProject(functions.getstr(R.string.project) + " 2", 10000, 0);
        insertProject(functions.getstr(R.string.project) + " 3", 15000, 0);
    }

    public void insertDefaultUser(DatabaseV2 db) {
        insertUser(0, "", "", "", "", "", "", "",
                68, true,
                result -> {
                });
    }

    public void insertMovement(int pkMovement, double amount, String sign, String detail, String date, String time,
                               int fkProject, int fkCategory, int fkUser, int fkSubUser, String serverDate, String date_idx) {

        ContentValues values = new ContentValues();
        values.put("pk_movement", pkMovement);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("date", date);
        values.put("time", time);
        values.put("fk_project", fkProject);
        values.put("fk_sub_user", fkSubUser);
        values.put("fk_user", fkUser);
        values.put("fk_category", fkCategory);
        values.put("local_delete", 0);
        values.put("server_date", serverDate);
        values.put("date_idx", date_idx);
        if (date.length() > 0) {

            int day = functions.getDayInteger(date);
            int month = functions.getMonthInteger(date);
            int year = functions.getYearInteger(date);
            int week = functions.getWeekNumber(date);
            int fortnight = functions.getBiWeekInteger(date);

            values.put("week", week);
            values.put("day", day);
            values.put("year", year);
            values.put("month", month);
            values.put("fortnight", fortnight);

            Cursor cursor = getCursor("SELECT * from movements WHERE pk_movement = " + pkMovement);
            if (cursor.moveToFirst()) {
                if (getInteger(cursor, "fk_user") == 0) {
                    int maxPkMovement = getMax("movements", "pk_movement") + 1;
                    updateColumnInteger("movements", "pk_movement", maxPkMovement, "pk_movement = " + pkMovement);
                    insertValues("movements", values);
                } else
                    updateValues("movements", values, "pk_movement = " + "'" + pkMovement + "'" + " AND server_date != ?", serverDate);
            } else {

                String where = "date_idx = ?";
                cursor = getCursor("SELECT * FROM movements WHERE " + where, date_idx);
                if (cursor.moveToFirst()) {
                    values.put("local_update", 0);
                    values.put("local_delete", 0);
                    updateValues("movements", values, where, date_idx);
                } else
                    insertValues("movements", values);
            }
            cursor.close();
        }
    }

    public void insertOldCategories(String category_name, String sign, String project, String selected) {
        ContentValues values = new ContentValues();
        values.put("categoria", category_name);
        values.put("signo", sign);
        values.put("proyecto", project);
        values.put("selecto", selected);
        insertValues("old_categories", values);
    }

    public void insertOldMovements(String fk_project, String fk_category, String amount, String sign, String detail, String date_idx, String date, String hour, String day, String week, String fortnight, String month, String year) {
        ContentValues values = new ContentValues();
        values.put("proyecto", fk_project);
        values.put("categoria", fk_category);
        values.put("cantidad", amount);
        values.put("signo", sign);
        values.put("detalle", detail);
        values.put("fecha_idx", date_idx);
        values.put("fecha", date);
        values.put("hora", hour);
        values.put("dia", day);
        values.put("semana", week);
        values.put("quincena", fortnight);
        values.put("mes", month);
        values.put("year", year);
        insertValues("old_movements", values);
    }

    public void insertOldProjects(String project_name, double initial_balance, String active) {
        ContentValues values = new ContentValues();
        values.put("proyecto", project_name);
        values.put("saldo_inicial", initial_balance);
        values.put("activo", active);
        insertValues("old_projects", values);
    }

    public void insertPreferences(int pkUser, int fkSubUser, int symbolSide, int decimalFormat, int showSymbol, int showIsoCode,
                                  int decimalNumber, int dateFormat, int timeFormat) {
        Log.i(TAG, "insertPreferences()");
        ContentValues values = new ContentValues();

        int pkPreference;
        if (pkUser > 0)
            pkPreference = getMaxPk("preferences", "pk_preference");
        else
            pkPreference = 0;

        values.put("fk_user", pkUser);
        values.put("fk_sub_user", fkSubUser);
        values.put("symbol_side", symbolSide);
        values.put("decimal_format", decimalFormat);
        values.put("show_symbol", showSymbol);
        values.put("show_iso_code", showIsoCode);
        values.put("decimal_number", decimalNumber);
        values.put("date_format", dateFormat);
        values.put("time_format", timeFormat);
        values.put("pk_preference", pkPreference);
        values.put("server_date", " ");
        insertValues("preferences", values);
    }

    public void insertProject(String projectName, double initialBalance, int deleted) {
        Log.i(TAG, "insertProject()");
        Cursor cursor = getCursor("SELECT * FROM projects WHERE project_name = ? AND fk_subscription = " + getFkSubscription() + " AND deleted=1", projectName);
        ContentValues values = new ContentValues();
        int pkProject = getMaxPk("projects", "pk_project");
        int pkSubscription = getFkSubscription();
        if (cursor.moveToFirst()) {
            int fkProject = getInteger(cursor, "pk_project");
            double storedInitialBalance = getDouble(cursor, "initial_balance");
            if (storedInitialBalance != initialBalance) {
                values.put("project_name", projectName);
                values.put("initial_balance", initialBalance);
                values.put("deleted", 0);
                values.put("fk_subscription", pkSubscription);
                values.put("server_date", " ");
                values.put("pk_project", fkProject);

                updateValues("projects", values, "pk_project = " + fkProject);

                if (getFkSubscription() > 0) {
                    new Update(context).jsonUpdateProjects(fkProject, projectName, initialBalance);
                    new Activate(context).projects(fkProject);
                }
            } else {
                setDelete("projects", fkProject, "pk_project", 0);
                if (getFkSubscription() > 0)
                    new Activate(context).projects(fkProject);
            }
        } else {
            values.put("project_name", projectName);
            values.put("initial_balance", initialBalance);
            values.put("deleted", deleted);
            values.put("fk_subscription", pkSubscription);
            values.put("server_date", " ");
            values.put("pk_project", pkProject);

            insertValues("projects", values);
            selectDefaultProject();

            if (getFkSubscription() > 0)
                new Insert(context).jsonInsertProjects(projectName, initialBalance, getFkSubscription());
        }
        cursor.close();
    }

    public void insertSubUser(String email, String password, int add, int update, int delete, int fkSubscription, int fkCurrency, Services.OnFinished onFinished) {
        Log.i(TAG, "insertSubUser()");
        Utilities utilities = new Utilities(context);
        Cursor cursor = getCursor("SELECT * FROM sub_users WHERE email = ?", email);
        if (!cursor.moveToFirst()) {
            int pkSubUser = getMaxPk("sub_users", "pk_sub_user");
            ContentValues values = new ContentValues();
            values.put("pk_sub_user", pkSubUser);
            values.put("email", email);
            values.put("password", password);
            values.put("column_add", add);
            values.put("column_update", update);
            values.put("column_delete", delete);
            values.put("deleted", 0);
            values.put("fk_subscription", fkSubscription);
            values.put("fk_currency", fkCurrency);

            insertValues("sub_users", values);

            cursor = getCursor("SELECT * FROM preferences WHERE fk_user = '" + utilities.getPkUser() + "'");
            if (cursor.moveToFirst()) {
                int symbolSide = getInteger(cursor, "symbol_side");
                int decimalFormat = getInteger(cursor, "decimal_format");
                int showSymbol = getInteger(cursor, "show_symbol");
                int showIsoCode = getInteger(cursor, "show_iso_code");
                int decimalNumber = getInteger(cursor, "decimal_number");
                int dateFormat = getInteger(cursor, "date_format");
                int timeFormat = getInteger(cursor, "time_format");
                insertPreferences(utilities.getPkUser(), pkSubUser, symbolSide,
                        decimalFormat, showSymbol, showIsoCode, decimalNumber, dateFormat, timeFormat);

                if (getFkSubscription() > 0)
                    new Insert(context).jsonInsertSubUsers(email, password, add, update, delete, fkSubscription, fkCurrency, onFinished);
            }

        } else {
            int deleted = getInteger(cursor, "deleted");
            int pkSubUser = getInteger(cursor, "pk_sub_user");
            if (deleted == 1) {
                String sql = "UPDATE sub_users SET deleted=0 WHERE pk_sub_user=" + pkSubUser;
                getWritableDatabase().execSQL(sql);
                new Activate(context).subUsers(pkSubUser);
                onFinished.onFinish(true);
            }
        }
        cursor.close();
    }

    public void insertUser(int pkUser, String email, String name, String password, String license, String countryCode, String city, String serverDate, int fkCurrency,
                           boolean isLocalInsert,
                           OnFinish onFinish) {
        Log.i(TAG, "insertUser() databaseV2");
        ContentValues values = new ContentValues();
        values.put("pk_user", pkUser);
        values.put("email", email);
        values.put("name", name);
        values.put("password", password);
        values.put("license", license);
        values.put("country_code", countryCode);
        values.put("city", city);
        values.put("server_date", serverDate);
        values.put("fk_currency", fkCurrency);

        Cursor cursor = getCursor("SELECT * from users where pk_user = " + pkUser);
        if (cursor.moveToFirst())
            updateValues("users", values, "pk_user = " + pkUser);
        else {
            cursor = getCursor("SELECT * FROM users WHERE email = ?", email);
            if (!cursor.moveToFirst()) {
                updateValues("users", values, "email = ?", email);
                insertValues("users", values);
                if (pkUser > 0 && !isLocalInsert)
                    new Insert(context).jsonInsertUsers(email, name, password, license, countryCode, city, fkCurrency, onFinish::finished);
            }
        }
        cursor.close();
    }

    public boolean isTableEmpty(String table_name) {
        int count = getCount(table_name, "_id");
        return count == 0;
    }

    public boolean isTableExists(String tableName) {
        SQLiteDatabase db = getReadableDatabase();
        boolean tableExist = false;
        if (tableName == null || db == null || !db.isOpen())
            return false;

        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM SQLITE_MASTER WHERE " +
                        "TYPE = ? AND NAME = ?",
                new String[]{"table", tableName});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    tableExist = true;
                }
            }
            cursor.close();
        }
        return tableExist;
    }

    public void localDelete(String table_name, int localDelete, String where) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE " + table_name + " SET local_delete = " + localDelete + " WHERE " + where);
    }

    public void localUpdate(String table_name, int localUpdate, String where) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE " + table_name + " SET local_update = " + localUpdate + " WHERE " + where);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "onCreate()");
        if (sqLiteDatabase.isReadOnly())
            sqLiteDatabase = getWritableDatabase();
        createTableCategories(sqLiteDatabase);
        createTableCurrencies(sqLiteDatabase);
        createTableMovements(sqLiteDatabase);
        createTablePreferences(sqLiteDatabase);
        createTableProjects(sqLiteDatabase);
        createTableSubUsers(sqLiteDatabase);
        createTableSubscriptions(sqLiteDatabase);
        createTableUsers(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {
            Log.i(TAG, "onUpgrade()");
        }

        onCreate(sqLiteDatabase);
    }

    public void renameTable(SQLiteDatabase sqLiteDatabase, String name, String newName) {
        Log.i(TAG, "renameTable()");
        sqLiteDatabase.execSQL("AlTER TABLE " + name + " RENAME TO " + newName);
    }

    public void setDataServerCategory(int pkCategory, String server_date, String category_name, int deleted) {
        Log.i(TAG, "setDataServerCategory()");
        ContentValues values = new ContentValues();
        values.put("pk_category", pkCategory);
        values.put("category_name", category_name);
        values.put("server_date", server_date);
        values.put("deleted", deleted);
        validationSetDataServerCategory(pkCategory, category_name, values);
    }

    public void setDataServerCurrencies(int pkUser, String table, String serverDate, int fkCurrency, String key) {
        Log.i(TAG, "updateCurrenciesFk()");
        String sql = "UPDATE " + table + " SET server_date = ? , fk_currency = " + fkCurrency + " WHERE " + key + " = " + pkUser;
        getWritableDatabase().execSQL(sql, new Object[]{serverDate});
    }

    public void setDataServerLocalUpdate(int pk, String serverDate, String primaryKey, String table) {
        ContentValues values = new ContentValues();
        values.put(primaryKey, pk);
        values.put("server_date", serverDate);
        values.put("local_update", 0);
        updateValues(table, values, primaryKey + " = " + pk);
    }

    public void setDataServerMovement(int pkMovement, String serverDate, String date_idx) {
        Log.i(TAG, "setDataServerMovement()");
        String sql = "update movements set pk_movement=" + pkMovement + ", server_date=? " +
                "where date_idx = ?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = getCursor("SELECT * FROM movements WHERE pk_movement = " + pkMovement);
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.close();
                int max;
                cursor = getCursor("SELECT MAX(pk_movement) FROM movements");
                if (cursor.moveToFirst()) {
                    max = cursor.getInt(0);
                    max = max + 1;
                    String sql2 = "UPDATE movements set pk_movement = " + max + " WHERE pk_movement = " + pkMovement;
                    db.execSQL(sql2);
                }
            }
        }
        db.execSQL(sql, new Object[]{serverDate, date_idx});
        cursor.close();
    }

    public void setDataServerPreferences(int pkPreference, String serverDate) {

        Log.i(TAG, "setDataServerPreferences()");
        Cursor cursor = getCursor("SELECT * FROM preferences WHERE pk_preference = '" + pkPreference + "'");

        if (cursor.moveToFirst()) {
            int maxPkPreference = getMax("preferences", "pk_preference");

            ContentValues values = new ContentValues();
            values.put("pk_preference", maxPkPreference);
            values.put("server_date", serverDate);

            updateValues("preferences", values, "pk_preference = '" + pkPreference + "'");

        }
        cursor.close();
    }

    public void setDataServerProject(int pkProject, String serverDate, String projectName) {
        Log.i(TAG, "setDataServerProject()");

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = getCursor("SELECT * FROM projects WHERE pk_project = '" + pkProject + "'");
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            if (count == 0) {
                int newMaxPk = getMax("projects", "pk_project");
                updateColumnInteger("projects", "pk_project", newMaxPk, "pk_project = '" + pkProject + "'");
            }
        } else {

            Cursor cursor1 = getCursor("SELECT * FROM projects WHERE pk_project = " + pkProject + " AND fk_subscription != " + getFkSubscription());
            if (cursor1.moveToFirst()) {
                int newMaxPk = getMax("projects", "pk_project");
                updateColumnInteger("projects", "pk_project", newMaxPk, "pk_project = '" + pkProject + "'");
            }

            String sql = "UPDATE projects SET pk_project = " + pkProject + ", server_date = ? WHERE project_name = ? AND fk_subscription = " + getFkSubscription();
            db.execSQL(sql, new Object[]{serverDate, projectName});
        }

        Cursor cursor2 = getCursor("SELECT * FROM projects WHERE pk_project = " + pkProject);
        if (cursor2.moveToFirst()) {
            int count = cursor2.getCount();
            if (count == 0) {
                String sql2 = "UPDATE projects SET pk_project = " + pkProject + ", server_date = ? WHERE project_name = ?";
                db.execSQL(sql2, new Object[]{serverDate, projectName});
            }
        }

        cursor2.close();
    }

    public void setDataServerSubUser(int pkSubUser, String email, String serverDate) {
        Log.i(TAG, "setDataServerSubUser()");

        Cursor cursor = getCursor("SELECT * FROM sub_users WHERE pk_sub_user = '" + pkSubUser + "'");

        if (cursor.moveToFirst()) {
            int newMaxPk = getMax("sub_users", "pk_sub_user");
            updateColumnInteger("sub_users", "pk_sub_user", newMaxPk, "pk_sub_user = '" + pkSubUser + "'");

        } else {
            cursor = getCursor("SELECT * FROM preferences p, sub_users s WHERE email = ? AND p.fk_sub_user = s.pk_sub_user", email);
            if (cursor.moveToFirst()) {
                int pkPreference = getInteger(cursor, "pk_preference");
                int symbolSide = getInteger(cursor, "symbol_side");
                int showSymbol = getInteger(cursor, "show_symbol");
                int showIsoCode = getInteger(cursor, "show_iso_code");
                int decimalFormat = getInteger(cursor, "decimal_format");
                int decimalNumber = getInteger(cursor, "decimal_number");
                int dateFormat = getInteger(cursor, "date_format");
                int timeFormat = getInteger(cursor, "time_format");

                int pk_user = new Utilities(context).getPkUser();
                new Insert(context).jsonInsertPreferences(pk_user, pkSubUser, symbolSide,
                        showSymbol, showIsoCode, decimalFormat, decimalNumber, dateFormat, timeFormat);

                updateColumnInteger("preferences", "fk_sub_user", pkSubUser, "pk_preference = '" + pkPreference + "'");
            }
        }
        getWritableDatabase().execSQL("UPDATE sub_users SET pk_sub_user = " + pkSubUser + ", server_date=? " + "WHERE email = ?", new Object[]{serverDate, email});
        cursor.close();
    }

    public void setDataServerSubscription(int pkSubscription, int fkUser, String start, String finish, int type, boolean finish2, String token, String orderId) {
        Log.i(TAG, "setDataServerSubscription");
        boolean isFinished = finish2;
        preferences.edit().putInt("finish", isFinished ? 1 : 0).apply();
        ContentValues values = new ContentValues();

        values.put("pk_subscription", pkSubscription);
        values.put("subscription_start", start);
        values.put("fk_user", fkUser);
        values.put("subscription_finish", finish);
        values.put("type", type);
        values.put("finish", finish2 ? 1 : 0);
        values.put("token", token);
        values.put("order_id", orderId);

        Cursor cursor = getCursor("SELECT * from subscriptions where pk_subscription = " + pkSubscription);
        if (cursor.moveToFirst())
            setFinishSubscription(pkSubscription, values);
        else
            insertValues("subscriptions", values);
        cursor.close();
    }

    public void setDataServerUser(int pkUser, String email, String serverDate) {
        Log.i(TAG, "setDataServerUser()");
        String sql = "SELECT * FROM users WHERE pk_user = " + "'" + pkUser + "'";
        Cursor cursor = getCursor(sql);
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("pk_user", pkUser);
        values.put("server_date", serverDate);
        if (cursor.moveToFirst())
            updateValues("users", values, "pk_user = " + "'" + pkUser + "'");
        else {
            sql = "SELECT * FROM users  WHERE email = ?";
            cursor = getCursor(sql, email);
            Log.i(TAG, "consulta de email  " + sql);
            if (cursor.moveToFirst()) {
                int id = getInteger(cursor, "_id");
                Log.i(TAG, "Hemos encontrado este email: " + email + ", pk_user: " + pkUser + ", _id: " + id);
                updateValues("users", values, "_id = " + "'" + id + "'");
            }
        }
        cursor.close();
    }

    public void setDelete(String tableName, int pk, String column, int delete) {
        updateColumnInteger(tableName, "deleted", delete, column + "= '" + pk + "'");
        if (getFkSubscription() > 0) {
            Activate activate = new Activate(context);
            if (tableName.equals("projects"))
                activate.projects(pk);
            else if (tableName.equals("categories"))
                activate.categories(pk);
        }
    }

    public void setPreferencesDate(int pkPreference, int dateFormat, int timeFormat, String serverDate) {
        Log.i(TAG, "insertPreferences()");
        ContentValues values = new ContentValues();
        values.put("pk_preference", pkPreference);
        values.put("date_format", dateFormat);
        values.put("time_format", timeFormat);
        values.put("server_date", serverDate);
        updateValues("preferences", values, "pk_preference=" + pkPreference + " AND server_date != ?", serverDate);
    }

    public void setPreferencesFkUserZero() {
        Cursor cursor = getCursor("SELECT * FROM preferences WHERE pk_preference=1 AND fk_user=0");
        if (cursor.moveToFirst()) {
            int pkPreference = getInteger(cursor, "pk_preference");
            Log.i(TAG, "preference: " + pkPreference);
            getWritableDatabase().execSQL("UPDATE preferences SET pk_preference=0 WHERE pk_preference=" + pkPreference);
        }
    }

    public void setSelectedProject(int fkProject) {
        Log.i(TAG, "setSelectedProject()");
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE projects SET selected = 1 WHERE pk_project = " + fkProject);
        db.execSQL("UPDATE projects SET selected = 0 WHERE pk_project != " + fkProject);
    }

    public void setServerCurrencies(int pkCurrency, String iso_code, String symbol) {
        Log.i(TAG, "setServerCurrencies()");
        String sql = "SELECT * FROM currencies WHERE pk_currency = " + "'" + pkCurrency + "'";
        Cursor cursor = getCursor(sql);
        if (!cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("pk_currency", pkCurrency);
            values.put("iso_code", iso_code);
            values.put("symbol", symbol);
            insertValues("currencies", values);
        }
        cursor.close();
    }

    public void update(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    public void updateCategory(int pkCategory, String name) {

        String sql = "UPDATE categories SET category_name = ? WHERE pk_category = " + pkCategory;
        getWritableDatabase().execSQL(sql, new Object[]{name});

        if (getFkSubscription() > 0)
            new Update(context).jsonUpdateCategories(pkCategory, name);
    }

    public void updateCurrenciesFk(int pkTable, String table, int fkCurrency, String primaryKey) {
        Log.i(TAG, "updateCurrenciesFk()");
        String sql = "UPDATE " + table + " SET fk_currency = " + fkCurrency + "  WHERE " + primaryKey + " = " + pkTable;
        getWritableDatabase().execSQL(sql);

        if (getFkSubscription() > 0)
            new Update(context).jsonChangeCurrency(pkTable, fkCurrency);

    }

    public void updateMovement(int pk, double amount, String detail, String date, String time, int category) {
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        values.put("detail", detail);
        values.put("date", date);
        values.put("time", time);
        values.put("fk_category", category);

        int day = functions.getDayInteger(date);
        int month = functions.getMonthInteger(date);
        int year = functions.getYearInteger(date);
        int week = functions.getWeekNumber(date);

        String dateIdx = functions.getDateIdx(date, time);
        int biWeek = functions.getBiWeekInteger(date);
        values.put("date_idx", dateIdx);
        values.put("day", day);
        values.put("week", week);
        values.put("fortnight", biWeek);
        values.put("month", month);
        values.put("year", year);

        updateValues("movements", values, " pk_movement = " + "'" + pk + "'");
        if (getFkSubscription() > 0)
            new Update(context).jsonUpdateMovements(pk, amount, detail, dateIdx, date, time, category);
    }

    public void updateNamePasswordEmail(int fkTable, String tableName, String where, String value, int mode) {
        Log.i(TAG, "updateUserName()");
        String sql;
        if (mode == 1)
            sql = "UPDATE " + tableName + " SET name = ? WHERE " + where + " = " + fkTable;
        else if (mode == 2)
            sql = "UPDATE " + tableName + " SET password = ? WHERE " + where + " = " + fkTable;
        else
            sql = "UPDATE " + tableName + " SET email = ? WHERE " + where + " = " + fkTable;
        getWritableDatabase().execSQL(sql, new Object[]{value});
    }

    public void updatePreferences(int pkPreferences, int symbolSide, int decimalFormat, int showSymbol, int showIsoCode, int decimalNumber) {
        Log.i(TAG, "updatePreferences()");
        ContentValues values = new ContentValues();
        values.put("symbol_side", symbolSide);
        values.put("decimal_format", decimalFormat);
        values.put("show_symbol", showSymbol);
        values.put("show_iso_code", showIsoCode);
        values.put("decimal_number", decimalNumber);
        updateValues("preferences", values, "pk_preference = " + pkPreferences);

        if (getFkSubscription() > 0)
            new Update(context).jsonUpdatePreferencesCurrency(pkPreferences, symbolSide,
                    showSymbol, showIsoCode, decimalFormat, decimalNumber);
    }

    public void updatePreferencesFormat(int pkPreferences, int dateFormat, int timeFormat) {
        Log.i(TAG, "updatePreferencesFormat()");
        String sql = "UPDATE preferences SET date_format = " + dateFormat + " , time_format = " + timeFormat + " WHERE pk_preference = " + pkPreferences;
        getWritableDatabase().execSQL(sql);

        if (getFkSubscription() > 0)
            new Update(context).jsonUpdatePreferencesDate(pkPreferences, dateFormat, timeFormat);
    }

    public void updateProject(int pk, String projectName, double initialBalance) {
        ContentValues values = new ContentValues();
        values.put("project_name", projectName);
        values.put("initial_balance", initialBalance);

        updateValues("projects", values, "pk_project = " + "'" + pk + "'");
        if (getFkSubscription() > 0)
            new Update(context).jsonUpdateProjects(pk, projectName, initialBalance);
    }

    public void updateServerDate(String table, String where, String server_date, int value) {
        Log.i(TAG, "updateServerDate()");
        updateColumnString(table, server_date, where + " = " + "'" + value + "'");
    }

    public void updateSubUsers(int pkSubUser, String email, String password, int add, int update, int delete) {
        String sql = "update sub_users set password = ? " +
                "where pk_sub_user = " + pkSubUser;
        Object[] bindArgs = {password};
        if (password.equals("")) {
            sql = "update sub_users set email = ?, " +
                    "column_add = " + add + ", " +
                    "column_update = " + update + ", " +
                    "column_delete = " + delete + " " +
                    "where pk_sub_user = " + pkSubUser;
            bindArgs = new Object[]{email};
        }

        getWritableDatabase().execSQL(sql, bindArgs);

        if (getFkSubscription() > 0)
            new Update(context).jsonUpdateSubUsers(pkSubUser, email, password, add, update, delete);
    }

    public void verifyColumns() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        if (isColumnNotExist(sqLiteDatabase, "subscriptions", "order_id")) {

            addColumn(sqLiteDatabase, "subscriptions", "order_id", "TEXT", "");
            addColumn(sqLiteDatabase, "subscriptions", "token", "TEXT", "");
        }
    }

    public void verifyLogin(String email, String password, int mode, OnFinish finish) {
        Log.i(TAG, "verifyLogin()");
        verifyLoginServer(email, password, mode, finish);
    }

    public void verifyLoginServer(String email, String password, int mode, OnFinish finish) {
        if (new NetworkState(context).isOnline()) {
            new Sync(context).getLogin(email, password, mode, result -> {
                if (result) {
                    Cursor cursor;
                    if (mode == 1)
                        cursor = getWritableDatabase().rawQuery("SELECT * FROM users WHERE email = ?", new String[]{email});
                    else
                        cursor = getCursorLogin("users", email, password);

                    if (cursor.moveToFirst()) {
                        int pkUser = getInteger(cursor, "pk_user");
                        preferences.edit().putInt("pk_user", pkUser).apply();
                        preferences.edit().putString("email", email).apply();
                        preferences.edit().putInt("owner", 1).apply();
                        new Sync(context).getAll(syncResult -> onServerLoginWithResult(finish, syncResult));
                    } else {
                        cursor.close();
                        Cursor cursorSubUser;
                        if (mode == 1)
                            cursorSubUser = getWritableDatabase().rawQuery("SELECT * FROM sub_users WHERE email = ?", new String[]{email});
                        else
                            cursorSubUser = getCursorLogin("sub_users", email, password);
                        if (cursorSubUser.moveToFirst()) {
                            if (getInteger(cursorSubUser, "deleted") == 0) {
                                int subUserPk = getInteger(cursorSubUser, "pk_sub_user");
                                int fkSubscription = getInteger(cursorSubUser, "fk_subscription");
                                preferences.edit().putInt("pk_sub_user", subUserPk).apply();
                                Cursor cursorSub = getCursorSubscription(fkSubscription);
                                int fkUser = getInteger(cursorSub, "fk_user");
                                cursorSub.close();
                                preferences.edit().putInt("fk_user", fkUser).apply();
                                preferences.edit().putString("email", email).apply();
                                preferences.edit().putInt("owner", 0).apply();
                                preferences.edit().putInt("subscriptions", 0).apply();
                                if (result)
                                    new Sync(context).getAll(syncResult -> onServerLoginByFirstProject(finish, syncResult));
                            } else
                                Toast.makeText(context, R.string.delete_subuser, Toast.LENGTH_SHORT).show();
                        } else
                            finish.finished(false);
                    }
                } else
                    finish.finished(false);
            });
        } else
            Toast.makeText(context, R.string.not_internet, Toast.LENGTH_SHORT).show();
    }

    public void changeSubscriptionData(int oldSubscription, int oldUser) {
        Log.i(TAG, "changeSubscriptionData()");
        changeDataCategories(oldSubscription);
        changeDataProjects(oldSubscription);
        changeDataMovements(oldUser);
    }

    public void updatePreferences(int pkPreferences, int symbolSide, int decimalFormat, int showSymbol, int showIsoCode, int decimalNumber, String serverDate) {
        Log.i(TAG, "updatePreferences()");
        ContentValues values = new ContentValues();
        values.put("symbol_side", symbolSide);
        values.put("decimal_format", decimalFormat);
        values.put("show_symbol", showSymbol);
        values.put("show_iso_code", showIsoCode);
        values.put("decimal_number", decimalNumber);
        values.put("server_date", serverDate);
        updateValues("preferences", values, "pk_preference = " + pkPreferences + " AND server_date != ?", serverDate);
    }

    public void delete(int id, String table_name, String primaryKey, String column, int value) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + table_name + " where " + primaryKey + "=" + id + " AND " + column + " = " + value);
    }

    public void insertPreferences(int pkPreference, int fkUser, int fkSubUser, int symbolSide, int decimalFormat, int showSymbol,
                                  int showIsoCode, int decimalNumber, int dateFormat, int timeFormat, String serverDate) {
        Log.i(TAG, "insertPreferences()");
        ContentValues values = new ContentValues();
        values.put("pk_preference", pkPreference);
        values.put("fk_user", fkUser);
        values.put("fk_sub_user", fkSubUser);
        values.put("symbol_side", symbolSide);
        values.put("decimal_format", decimalFormat);
        values.put("show_symbol", showSymbol);
        values.put("show_iso_code", showIsoCode);
        values.put("decimal_number", decimalNumber);
        values.put("date_format", dateFormat);
        values.put("time_format", timeFormat);
        values.put("server_date", serverDate);

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = getCursor("SELECT * from preferences WHERE pk_preference = " + pkPreference);
        if (cursor.moveToFirst()) {
            if (getInteger(cursor, "fk_user") == 0) {
                db.execSQL("UPDATE preferences SET pk_preference = " + (getMax("preferences", "pk_preference") + 1) + " WHERE pk_preference = " + pkPreference);
                insertValues("preferences", values);

            } else
                updateValues("preferences", values, "pk_preference = " + pkPreference + " AND server_date != ?", serverDate);
        } else
            insertValues("preferences", values);
        cursor.close();

        if (getFkSubscription() > 0 && serverDate.equals(" "))
            new Insert(context).jsonInsertPreferences(fkUser, fkSubUser, symbolSide,
                    showSymbol, showIsoCode, decimalFormat, decimalNumber, dateFormat, timeFormat);
    }

    public void insertCategory(int pkCategory, String category_name, String sign, int deleted, String serverDate, int fkSubscription) {
        Log.i(TAG, "insertCategory() ");
        ContentValues values = new ContentValues();
        values.put("pk_category", pkCategory);
        values.put("category_name", category_name);
        values.put("sign", sign);
        values.put("deleted", deleted);
        values.put("server_date", serverDate);
        values.put("fk_subscription", fkSubscription);

        Cursor cursor = getCursor("SELECT * from categories where pk_category = " + "'" + pkCategory + "'");
        if (cursor.moveToFirst()) {

            if (getInteger(cursor, "fk_subscription") == 0) {
                updateColumnInteger("categories", "pk_category", getMax("categories", "pk_category") + 1, "pk_category = " + "'" + pkCategory + "'");
                insertValues("categories", values);
            }

        } else
            insertValues("categories", values);
        cursor.close();
    }

    public void insertProject(int pkProject, String projectName, int deleted, double initialBalance, String serverDate, int fkSubscription) {

        Log.i(TAG, "insertProject()");
        ContentValues values = new ContentValues();
        values.put("pk_project", pkProject);
        values.put("project_name", projectName);
        values.put("initial_balance", initialBalance);
        values.put("deleted", deleted);
        values.put("server_date", serverDate);
        values.put("fk_subscription", fkSubscription);

        Cursor cursor = getCursor("SELECT * FROM projects WHERE pk_project = " + "'" + pkProject + "'");

        if (cursor.moveToFirst()) {
            if (getInteger(cursor, "fk_subscription") == 0) {
                updateColumnInteger("projects", "pk_project", getMax("projects", "pk_project") + 1, "pk_project = " + pkProject);
                insertValues("projects", values);

            } else
                updateValues("projects", values, "pk_project = " + "'" + pkProject + "'" + " AND server_date != ?", serverDate);

        } else
            insertValues("projects", values);

        cursor.close();
    }

    public void setDataServerProject(int pkProject, String projectName, int deleted, double initialBalance, String serverDate) {
        Log.i(TAG, "seTDataServerProject()");
        ContentValues values = new ContentValues();
        values.put("pk_project", pkProject);
        values.put("project_name", projectName);
        values.put("deleted", deleted);
        values.put("initial_balance", initialBalance);
        values.put("server_date", serverDate);
        validationSetDataServerProject(pkProject, projectName, values);
    }

    public void insertPreferences(int fkUser, int fkSubUser, int symbolSide, int showSymbol, int showIsoCode, int decimalFormat,
                                  int decimalNumber, int dateFormat, int timeFormat, String serverDate) {
        ContentValues values = new ContentValues();
        values.put("fk_user", fkUser);
        values.put("fk_sub_user", fkSubUser);
        values.put("symbol_side", symbolSide);
        values.put("decimal_format", decimalFormat);
        values.put("show_symbol", showSymbol);
        values.put("show_iso_code", showIsoCode);
        values.put("decimal_number", decimalNumber);
        values.put("date_format", dateFormat);
        values.put("time_format", timeFormat);
        values.put("server_date", serverDate);

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = getCursor("SELECT * from preferences WHERE fk_user = " + fkUser);
        if (cursor.moveToFirst()) {

            if (getInteger(cursor, "fk_user") == 0) {
                db.execSQL("UPDATE preferences SET pk_preference = " + getMax("preferences", "pk_preference") + " WHERE fk_user = " + fkUser);
                insertValues("preferences", values);
            } else
                updateValues("preferences", values, "fk_user = " + fkUser + " AND server_date != ?", serverDate);
        } else
            insertValues("preferences", values);
        cursor.close();
    }

    public void insertSubUser(int pkSubUser, String email, String password, String name, int deleted,
                              int add, int update, int delete, int fkSubscription, String serverDate, int fkCurrency) {

        Log.i(TAG, "insertSubUser()");
        ContentValues values = new ContentValues();

        values.put("pk_sub_user", pkSubUser);
        values.put("email", email);
        values.put("password", password);
        values.put("name", name);
        values.put("deleted", deleted);
        values.put("column_add", add);
        values.put("column_update", update);
        values.put("column_delete", delete);
        values.put("fk_subscription", fkSubscription);
        values.put("server_date", serverDate);
        values.put("fk_currency", fkCurrency);

        Cursor cursor = getCursor("SELECT * FROM sub_users WHERE email = ?", email);
        if (cursor.moveToFirst()) {
            updateValues("sub_users", values, " email = ?", email);
        } else
            insertValues("sub_users", values);
        cursor.close();
    }

    public void insertCategory(String category_name, String sign, String serverDate, int deleted) {
        Log.i(TAG, "insertCategory()");
        if (category_name.contains("'"))
            category_name = category_name.replace("'", "");

        Cursor cursor = getCursor("SELECT * FROM categories WHERE category_name = ? COLLATE NOCASE " + " AND fk_subscription=" + getFkSubscription() + " AND sign=? AND deleted=1", category_name, sign);

        if (cursor.moveToFirst()) {

            int pk_category = getInteger(cursor, "pk_category");
            setDelete("categories", pk_category, "pk_category", 0);

            if (getFkSubscription() > 0)
                new Activate(context).categories(pk_category);

        } else {
            int pkCategory = getMaxPk("categories", "pk_category");
            ContentValues values = new ContentValues();
            values.put("category_name", category_name);
            values.put("sign", sign);
            values.put("deleted", deleted);
            values.put("server_date", serverDate);
            values.put("fk_subscription", getFkSubscription());
            values.put("pk_category", pkCategory);

            insertValues("categories", values);
        }
        cursor.close();
    }

    public void insertMovement(double amount, String sign, String detail, String date, String time,
                               int fkCategory, int fkProject, int fkUser, int fkSubUser) {

        Log.i(TAG, "insertMovement()");

        int pkMovement = getMaxPk("movements", "pk_movement");
        ContentValues values = new ContentValues();
        values.put("pk_movement", pkMovement);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("fk_project", fkProject);
        values.put("fk_user", fkUser);
        values.put("fk_sub_user", fkSubUser);
        values.put("server_date", " ");
        values.put("fk_category", fkCategory);
        values.put("date", date);
        values.put("time", time);
        values.put("local_delete", 0);

        int day = functions.getDayInteger(date);
        int month = functions.getMonthInteger(date);
        int year = functions.getYearInteger(date);
        String date_idx = functions.getDateIdx(date, time);
        int week = functions.getWeekNumber(date);
        int fortnight = functions.getBiWeekInteger(date);

        values.put("date_idx", date_idx);
        values.put("day", day);
        values.put("week", week);
        values.put("fortnight", fortnight);
        values.put("month", month);
        values.put("year", year);
        insertValues("movements", values);

        if (getFkSubscription() > 0)
            new Insert(context).jsonInsertMovements(amount, sign, detail, date, time, fkProject, fkCategory, fkUser, fkSubUser);

    }

    public void insertProject(String projectName, double initialBalance, int deleted, String serverDate) {

        ContentValues values = new ContentValues();
        int pkProject = getMaxPk("projects", "pk_project");
        values.put("pk_project", pkProject);
        values.put("project_name", projectName);
        values.put("initial_balance", initialBalance);
        values.put("deleted", deleted);
        values.put("server_date", serverDate);
        values.put("fk_subscription", getFkSubscription());

        Cursor cursor = getCursor("SELECT * FROM projects WHERE project_name = ? AND fk_subscription =" + getFkSubscription(), projectName);

        if (cursor.moveToFirst()) {

            if (getInteger(cursor, "fk_subscription") == 0) {
                ContentValues pkValues = new ContentValues();
                pkValues.put("pk_project", getMax("projects", "pk_project"));
                updateValues("projects", pkValues, "project_name = ? AND fk_subscription =" + getFkSubscription(), projectName);
                insertValues("projects", values);
            } else
                updateValues("projects", values, "project_name = ? AND fk_subscription =" + getFkSubscription() + " AND server_date != ?", projectName, serverDate);

        } else
            insertValues("projects", values);

        cursor.close();
    }

    public void insertMovement(double amount, String sign, String detail, String date, String time, String categoryName, String projectName) {
        Log.i(TAG, "insertMovement()");

        Cursor cursor = getCursor("SELECT * FROM projects WHERE fk_subscription = " + getFkSubscription() + " AND project_name = ?", projectName);
        int fkProject = 0;
        if (cursor.moveToFirst())
            fkProject = getInteger(cursor, "pk_project");
        cursor.close();

        Cursor categoryCursor = getCursor("SELECT * FROM categories c WHERE fk_subscription = " + getFkSubscription() + " AND category_name = ?", categoryName);
        int fkCategory = 0;
        if (categoryCursor.moveToFirst())
            fkCategory = getInteger(categoryCursor, "pk_category");
        categoryCursor.close();

        int pkMovement = getMaxPk("movements", "pk_movement");

        ContentValues values = new ContentValues();
        values.put("pk_movement", pkMovement);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("fk_project", fkProject);
        values.put("fk_user", new Utilities(context).getPkUser());
        values.put("fk_sub_user", 0);
        values.put("server_date", " ");
        values.put("fk_category", fkCategory);
        values.put("date", date);
        values.put("time", time);
        values.put("local_delete", 0);

        int day = functions.getDayInteger(date);
        int month = functions.getMonthInteger(date);
        int year = functions.getYearInteger(date);
        String dateIdx = functions.getDateIdx(date, time);
        int week = functions.getWeekNumber(date);
        int fortnight = functions.getBiWeekInteger(date);

        values.put("date_idx", dateIdx);
        values.put("day", day);
        values.put("week", week);
        values.put("fortnight", fortnight);
        values.put("month", month);
        values.put("year", year);

        Cursor movementCursor = getCursor("SELECT * FROM movements WHERE date_idx = ?", dateIdx);
        if (!movementCursor.moveToFirst())
            insertValues("movements", values);
    }
}
