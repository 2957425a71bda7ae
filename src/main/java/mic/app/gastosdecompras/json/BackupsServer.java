/*
 * Backs up the app's local SQLite data to a remote service over Volley POST requests, lists the
 * backups stored for an email, and restores one of them into the local database. For upload,
 * getJSON reads each table through the getList* readers, wraps the rows as {table, records}
 * objects, and uploadBackup sends the whole array. For restore, recoverBackup fetches every table,
 * recoverInformation files each records array into a field by table name, and the insert* methods
 * then write those rows locally. The JSON array fields carry the restored records from
 * recoverInformation into the chained insert callbacks. Once an error path sets showDialog, the
 * error paths that check that flag stop opening dialogs.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.models.ModelCategoryInfo;
import mic.app.gastosdecompras.models.ModelFileBackup;
import mic.app.gastosdecompras.models.ModelMovementsInfo;
import mic.app.gastosdecompras.models.ModelOldCategories;
import mic.app.gastosdecompras.models.ModelOldMovements;
import mic.app.gastosdecompras.models.ModelOldProjects;
import mic.app.gastosdecompras.models.ModelPreferenceInfo;
import mic.app.gastosdecompras.models.ModelProjectsInfo;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public network method only queues a request and returns at once. Its result arrives later
 * through the OnFinished or OnFinishedList callback it was given.
 */
public class BackupsServer extends Services {

    /**
     * Tag passed to Log.i and Services.logError, so this class's log lines can be filtered
     * together.
     */
    private static final String TAG = "BACKUP_SERVER";

    /**
     * Callback for getListBackups. A true status comes with the parsed list. Every failure path
     * passes false with a null list, so receivers must check the status before reading the list.
     */
    public interface OnFinishedList {
        void onFinish(Boolean status, List<ModelFileBackup> newListFiles);
    }

    private final CustomDialog customDialog;
    private final DatabaseV2 database;
    private final RequestQueue queue;
    private final Context context;
    private final Utilities utilities;
    /**
     * Holds the data array of the latest successful list response. getListBackups resets it to an
     * empty array before each request.
     */
    private JSONArray data = new JSONArray();
    /**
     * These seven arrays receive the records arrays that recoverInformation pulls out of a restore
     * response. They start empty, so on a fresh instance a table the response lacks, or an old_*
     * table the local database lacks, gives the matching insert method zero records to loop over.
     */
    private JSONArray jsonCategories = new JSONArray();
    private JSONArray jsonMovements = new JSONArray();
    private JSONArray jsonOldCategories = new JSONArray();
    private JSONArray jsonOldMovements = new JSONArray();
    private JSONArray jsonOldProjects = new JSONArray();
    private JSONArray jsonPreferences = new JSONArray();
    private JSONArray jsonProjects = new JSONArray();
    /**
     * Read from Utilities at construction and replaced by uploadBackup's argument. After an
     * upload, this instance's list and restore requests therefore send the uploaded email.
     */
    private String email;
    /**
     * Set by the first error that opens a dialog through a path that checks it, and never cleared
     * here. Later failures on the same instance still report false through their callback, but
     * show no dialog.
     */
    private boolean showDialog = false;
    /**
     * Services.getStatus must return exactly this value for a response to count as success. Any
     * other status takes the failure branch of each handler.
     */
    private final int SUCCESS = 1;

    public BackupsServer(Context context) {
        // HurlStack passes every request URL through UrlJson.serverUrl, its URL rewriter, before
        // opening a connection, so the URLs in the request methods below go through that method
        // first.
        queue = Volley.newRequestQueue(context, new HurlStack(UrlJson::serverUrl));
        customDialog = new CustomDialog(context);
        utilities = new Utilities(context);
        database = new DatabaseV2(context);
        // Read only once here. Later changes in Utilities are not picked up unless uploadBackup
        // overwrites the field.
        email = utilities.getEmail();
        this.context = context;
    }

    /**
     * Looks up a single category name by key for getListMovements, and returns "" when no row
     * matches. For example, a movement with fk_category 0 and no category row 0 is backed up with
     * an empty category name.
     */
    private String getCategoryName(int pkCategory) {
        String categoryName = "";
        String sql = "SELECT * FROM categories WHERE pk_category = '" + pkCategory + "'";
        Cursor cursor = database.getCursor(sql);
        boolean isExistsCategory = cursor.moveToFirst();
        if (isExistsCategory) {
            categoryName = database.getString(cursor, "category_name");
        }
        // The cursor is closed before returning because this runs once per movement row. Leaving
        // it open would keep one cursor open for every movement read.
        cursor.close();
        return categoryName;
    }

    /**
     * Wraps the preference rows as {"table":"preferences","records":[...]}. If a put throws
     * JSONException, the error is logged and the object is returned without the keys that were not
     * added, and the upload still goes ahead.
     */
    private JSONObject getJsonPreferences() {
        Services.logInfo("getJsonPreferences()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "preferences");
            jsonObject.put("records", Services.preferencesToJson(getListPreferences(), true));
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Same wrapping for projects. The boolean flags are handed to Services.projectsToJson as they
     * stand.
     */
    private JSONObject getJsonProjects() {
        Services.logInfo("getJsonProjects()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "projects");
            jsonObject.put("records", Services.projectsToJson(getListProjects(), false, true));
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Same wrapping for the categories read by getListCategories. A JSONException leaves the entry
     * without its records.
     */
    private JSONObject getJsonCategories() {
        Services.logInfo("getJsonCategories()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "categories");
            jsonObject.put("records", Services.categoriesToJson(getListCategories(), false, true));
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Same wrapping for movements. Each row already carries its category and project names,
     * resolved in getListMovements.
     */
    private JSONObject getJsonMovements() {
        Services.logInfo("getJsonMovements()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "movements");
            jsonObject.put("records", Services.movementsToJson(getListMovements(), false, false, true));
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Wraps every old_categories row. getJSON calls this only when the local old_movements table
     * exists.
     */
    private JSONObject getJsonOldCategories() {
        Services.logInfo("getJsonOldCategories()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "old_categories");
            jsonObject.put("records", Services.oldCategoriesToJson(getListOldCategories()));
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Wraps every old_movements row, under the same old_movements check in getJSON.
     */
    private JSONObject getJsonOldMovements() {
        Services.logInfo("getJsonOldMovements()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "old_movements");
            jsonObject.put("records", Services.oldMovementsToJson(getListOldMovements()));
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Wraps every old_projects row, again only when getJSON finds the old_movements table.
     */
    private JSONObject getJsonOldProjects() {
        Services.logInfo("getJsonOldProjects()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "old_projects");
            jsonObject.put("records", Services.oldProjectsToJson(getListOldProjects()));
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * The users entry holds one record with only the email, e.g.
     * {"table":"users","records":[{"email":"..."}]}. recoverInformation has no case for "users",
     * so a restore skips this entry.
     */
    private JSONObject getJsonUser() {
        Services.logInfo("getJsonUser()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("table", "users");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObjectUser = new JSONObject();
            jsonObjectUser.put("email", email);
            jsonArray.put(jsonObjectUser);
            jsonObject.put("records", jsonArray);
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Turns list-response rows into ModelFileBackup entries. The display name puts "database.db "
     * before date_creation, so a date_creation of "D" gives "database.db D". The id is id_backup,
     * the value a later recoverBackup needs. An empty array gives an empty list.
     */
    private List<ModelFileBackup> getListBackupsServer(JSONArray jsonArray) {
        Services.logInfo("getListBackupsServe()");
        List<ModelFileBackup> listBackups = new ArrayList<>();
        for (int indexJson = 0; indexJson < jsonArray.length(); indexJson++) {
            String name;
            String idBackup = Services.getStringAt(jsonArray, "id_backup", indexJson);
            String dateCreation =
                    Services.getStringAt(jsonArray, "date_creation", indexJson);
            name = "database.db " + dateCreation;
            ModelFileBackup modelBackup = new ModelFileBackup(name, idBackup);
            listBackups.add(modelBackup);
        }
        return listBackups;
    }

    /**
     * Reads categories for upload, keeping only the name, sign and deleted flag. The local
     * pk_category is not part of the model.
     */
    private List<ModelCategoryInfo> getListCategories() {
        Services.logInfo("getListCategories()");
        List<ModelCategoryInfo> listCategories = new ArrayList<>();
        String sql;
        int fkSubscription = utilities.getFkSubscription();
        Cursor cursor;
        // With no subscription (0), only shared rows with fk_subscription 0 are read. Otherwise
        // the subscription's own rows are added: subscription 7 gives "fk_subscription = 0 OR
        // fk_subscription = 7".
        if (fkSubscription == 0) {
            sql = "SELECT * FROM categories WHERE fk_subscription = 0 ";
        } else {
            sql = "SELECT * FROM categories WHERE fk_subscription = 0 ";
            sql += " OR fk_subscription = " + utilities.getFkSubscription();
        }
        cursor = database.getCursor(sql);
        while (cursor.moveToNext()) {
            String categoryName = database.getString(cursor, "category_name");
            String sign = database.getString(cursor, "sign");
            int deleted = database.getInteger(cursor, "deleted");
            ModelCategoryInfo modelBackup = new ModelCategoryInfo(categoryName, sign, deleted);
            listCategories.add(modelBackup);
        }
        return listCategories;
    }

    /**
     * Reads movements for upload. Rows with fk_user 0 are always included, and a nonzero pkUser
     * such as 4 adds " OR fk_user = 4" to the query.
     */
    private List<ModelMovementsInfo> getListMovements() {
        Services.logInfo("getListMovements()");
        List<ModelMovementsInfo> listMovements = new ArrayList<>();
        String sql = "SELECT * FROM movements WHERE fk_user = 0";
        int pkUser = utilities.getPkUser();
        if (pkUser != 0) {
            sql += " OR fk_user = " + utilities.getPkUser();
        }
        Log.i(TAG, "sql " + sql);
        Cursor cursor = database.getCursor(sql);
        while (cursor.moveToNext()) {
            double amount = database.getDouble(cursor, "amount");
            String sign = database.getString(cursor, "sign");
            String detail = database.getString(cursor, "detail");
            String idx = database.getString(cursor, "date_idx");
            String date = database.getString(cursor, "date");
            String time = database.getString(cursor, "time");
            String day = database.getString(cursor, "day");
            String week = database.getString(cursor, "week");
            String fortnight = database.getString(cursor, "fortnight");
            String month = database.getString(cursor, "month");
            String year = database.getString(cursor, "year");
            int pkProject = database.getInteger(cursor, "fk_project");
            int pkCategory = database.getInteger(cursor, "fk_category");
            // Two extra queries per row turn the keys into names, and the model keeps both keys
            // and names. On restore, insertMovements rebuilds movements from the category_name and
            // project_name fields, not from keys.
            String category = getCategoryName(pkCategory);
            String project = getProjectName(pkProject);
            ModelMovementsInfo modelMovementsInfo = new ModelMovementsInfo(time, week, pkCategory, category,
                    pkProject, project, sign, detail, idx, month, fortnight, date, day, year, amount);
            listMovements.add(modelMovementsInfo);
        }
        return listMovements;
    }

    /**
     * Copies every old_categories row. Unlike the current tables, no user or subscription filter
     * applies.
     */
    private List<ModelOldCategories> getListOldCategories() {
        Services.logInfo("getListOldCategories()");
        List<ModelOldCategories> listOldCategories = new ArrayList<>();
        Cursor cursor = database.getCursor("SELECT * FROM old_categories");
        while (cursor.moveToNext()) {
            String project = database.getString(cursor, "proyecto");
            String category = database.getString(cursor, "categoria");
            String sign = database.getString(cursor, "signo");
            String selected = database.getString(cursor, "selecto");
            ModelOldCategories modelOldCategories = new ModelOldCategories(project, category, sign, selected);
            listOldCategories.add(modelOldCategories);
        }
        return listOldCategories;
    }

    /**
     * Copies every old_movements row, reading cantidad as a double. On restore, insertOldMovements
     * reads the same field back as a string.
     */
    private List<ModelOldMovements> getListOldMovements() {
        Services.logInfo("getListOldMovements()");
        List<ModelOldMovements> listMovements = new ArrayList<>();
        Cursor cursor = database.getCursor("SELECT * FROM old_movements");
        while (cursor.moveToNext()) {
            String project = database.getString(cursor, "proyecto");
            String category = database.getString(cursor, "categoria");
            double amount = database.getDouble(cursor, "cantidad");
            String sign = database.getString(cursor, "signo");
            String detail = database.getString(cursor, "detalle");
            String idx = database.getString(cursor, "fecha_idx");
            String date = database.getString(cursor, "fecha");
            String hour = database.getString(cursor, "hora");
            String day = database.getString(cursor, "dia");
            String week = database.getString(cursor, "semana");
            String fortnight = database.getString(cursor, "quincena");
            String month = database.getString(cursor, "mes");
            String year = database.getString(cursor, "year");
            ModelOldMovements modelOldMovements = new ModelOldMovements(project, category, amount, sign, detail,
                    idx, date, hour, day, week, fortnight, month, year);
            listMovements.add(modelOldMovements);
        }
        return listMovements;
    }

    /**
     * Copies every old_projects row with its saldo_inicial as a double and activo as text.
     */
    private List<ModelOldProjects> getListOldProjects() {
        Services.logInfo("getListOldProjects()");
        List<ModelOldProjects> listOldProject = new ArrayList<>();
        Cursor cursor = database.getCursor(" SELECT * FROM old_projects");
        while (cursor.moveToNext()) {
            String project = database.getString(cursor, "proyecto");
            double initialBalance = database.getDouble(cursor, "saldo_inicial");
            String active = database.getString(cursor, "activo");
            ModelOldProjects modelOldProject = new ModelOldProjects(project, initialBalance, active);
            listOldProject.add(modelOldProject);
        }
        return listOldProject;
    }

    /**
     * Reads preferences for one owner only. When pkUser is above 0 it reads only that user's rows,
     * otherwise only rows with fk_user 0. For example, pkUser 5 leaves out rows stored under 0.
     */
    private List<ModelPreferenceInfo> getListPreferences() {
        Services.logInfo("getListPreferences()");
        List<ModelPreferenceInfo> listPreferences = new ArrayList<>();
        String sql;
        if (utilities.getPkUser() > 0) {
            sql = "SELECT * FROM preferences ";
            sql += " WHERE fk_user = " + utilities.getPkUser();
        } else {
            sql = "SELECT * FROM preferences ";
            sql += " WHERE fk_user = 0";
        }
        Cursor cursor = database.getCursor(sql);
        while (cursor.moveToNext()) {
            int symbolSide = database.getInteger(cursor, "symbol_side");
            int showSymbol = database.getInteger(cursor, "show_symbol");
            int showIsoCode = database.getInteger(cursor, "show_iso_code");
            int decimalFormat = database.getInteger(cursor, "decimal_format");
            int decimalNumber = database.getInteger(cursor, "decimal_number");
            int dateFormat = database.getInteger(cursor, "date_format");
            int timeFormat = database.getInteger(cursor, "time_format");
            ModelPreferenceInfo modelPreferenceInfo = new ModelPreferenceInfo(symbolSide, showSymbol,
                    showIsoCode, decimalFormat, decimalNumber, dateFormat, timeFormat);
            listPreferences.add(modelPreferenceInfo);
        }
        return listPreferences;
    }

    /**
     * Projects are matched on the exact fk_subscription. Unlike getListCategories, rows under
     * subscription 0 come in only when the current subscription is itself 0. The final true
     * argument goes to the model as given.
     */
    private List<ModelProjectsInfo> getListProjects() {
        Services.logInfo("getListProjects()");
        List<ModelProjectsInfo> listProjects = new ArrayList<>();
        String sql = "SELECT * FROM projects WHERE fk_subscription = " + utilities.getFkSubscription();
        Cursor cursor = database.getCursor(sql);
        while (cursor.moveToNext()) {
            String projectName = database.getString(cursor, "project_name");
            double initialBalance = database.getDouble(cursor, "initial_balance");
            int deleted = database.getInteger(cursor, "deleted");
            int selected = database.getInteger(cursor, "selected");
            ModelProjectsInfo modelProjectsInfo = new ModelProjectsInfo(projectName, initialBalance,
                    deleted, selected, true);
            listProjects.add(modelProjectsInfo);
        }
        return listProjects;
    }

    /**
     * Resolves a project name by key for getListMovements, returning "" when no project row
     * matches. It closes its cursor for the same per-row reason as getCategoryName.
     */
    private String getProjectName(int pkProject) {
        String projectName = "";
        String sql = "SELECT * FROM projects WHERE pk_project = '" + pkProject + "'";
        Cursor cursor = database.getCursor(sql);
        boolean isExistsProjects = cursor.moveToFirst();
        if (isExistsProjects) {
            projectName = database.getString(cursor, "project_name");
        }
        cursor.close();
        return projectName;
    }

    /**
     * Writes the restored categories. A missing server_date, or the literal text "null", is
     * replaced by a single space before each insert. onFinished runs after the loop even for an
     * empty array, and during a restore that call starts the project and movement inserts.
     */
    private void insertCategories(JSONArray categoriesJsonArray, OnFinished onFinished) {
        Services.logInfo("insertCategories()");
        for (int indexJson = 0; indexJson < categoriesJsonArray.length(); indexJson++) {
            String categoryName = Services.getStringAt(categoriesJsonArray, "category_name", indexJson);
            String sign = Services.getStringAt(categoriesJsonArray, "sign", indexJson);
            String serverDate = Services.getStringAt(categoriesJsonArray, "server_date", indexJson);
            int deleted = Services.getIntAt(categoriesJsonArray, "deleted", indexJson);
            if (serverDate == null || serverDate.equals("null")) {
                serverDate = " ";
            }
            database.insertCategory(categoryName, sign, serverDate, deleted);
        }
        onFinished.onFinish(true);
    }

    /**
     * Writes the restored movements, passing category and project names instead of keys, and
     * taking the time from the "hour" field. It runs last in the chain, so the categories and
     * projects from the same backup are already inserted when it starts.
     */
    private void insertMovements(JSONArray movementsJsonArray) {
        Services.logInfo("insertOldMovements()");
        for (int indexJson = 0; indexJson < movementsJsonArray.length(); indexJson++) {
            double amount = Services.getDoubleAt(movementsJsonArray, "amount", indexJson);
            String sign = Services.getStringAt(movementsJsonArray, "sign", indexJson);
            String detail = Services.getStringAt(movementsJsonArray, "detail", indexJson);
            String date = Services.getStringAt(movementsJsonArray, "date", indexJson);
            String time = Services.getStringAt(movementsJsonArray, "hour", indexJson);
            String project = Services.getStringAt(movementsJsonArray, "project_name", indexJson);
            String category = Services.getStringAt(movementsJsonArray, "category_name", indexJson);
            database.insertMovement(amount, sign, detail, date, time, category, project);
        }
    }

    /**
     * Writes the restored old_categories rows. recoverInformation fills this array only when the
     * local old_categories table exists.
     */
    private void insertOldCategories(JSONArray oldCategoriesJsonArray) {
        Services.logInfo("insertOldCategories()");
        for (int indexJson = 0; indexJson < oldCategoriesJsonArray.length(); indexJson++) {
            String category = Services.getStringAt(oldCategoriesJsonArray, "categoria", indexJson);
            String sign = Services.getStringAt(oldCategoriesJsonArray, "signo", indexJson);
            String project = Services.getStringAt(oldCategoriesJsonArray, "proyecto", indexJson);
            String selected = Services.getStringAt(oldCategoriesJsonArray, "selecto", indexJson);
            database.insertOldCategories(category, sign, project, selected);
        }
    }

    /**
     * Every field, cantidad included, is read and passed to insertOldMovements as a string.
     */
    private void insertOldMovements(JSONArray oldMovementsJsonArray) {
        Services.logInfo("insertOldMovements()");
        for (int indexJson = 0; indexJson < oldMovementsJsonArray.length(); indexJson++) {
            String project = Services.getStringAt(oldMovementsJsonArray, "proyecto", indexJson);
            String category = Services.getStringAt(oldMovementsJsonArray, "categoria", indexJson);
            String amount = Services.getStringAt(oldMovementsJsonArray, "cantidad", indexJson);
            String sign = Services.getStringAt(oldMovementsJsonArray, "signo", indexJson);
            String detail = Services.getStringAt(oldMovementsJsonArray, "detalle", indexJson);
            String idx = Services.getStringAt(oldMovementsJsonArray, "fecha_idx", indexJson);
            String date = Services.getStringAt(oldMovementsJsonArray, "fecha", indexJson);
            String hour = Services.getStringAt(oldMovementsJsonArray, "hora", indexJson);
            String day = Services.getStringAt(oldMovementsJsonArray, "dia", indexJson);
            String week = Services.getStringAt(oldMovementsJsonArray, "semana", indexJson);
            String fortnight = Services.getStringAt(oldMovementsJsonArray, "quincena", indexJson);
            String month = Services.getStringAt(oldMovementsJsonArray, "mes", indexJson);
            String year = Services.getStringAt(oldMovementsJsonArray, "year", indexJson);
            database.insertOldMovements(project, category, amount, sign, detail, idx, date, hour, day,
                    week, fortnight, month, year);
        }
    }

    /**
     * Writes the restored old_projects rows, with saldo_inicial read as a double and activo as
     * text.
     */
    private void insertOldProjects(JSONArray oldProjectsJsonArray) {
        Services.logInfo("insertOldProjects()");
        for (int indexJson = 0; indexJson < oldProjectsJsonArray.length(); indexJson++) {
            String project = Services.getStringAt(oldProjectsJsonArray, "proyecto", indexJson);
            double initialBalance = Services.getDoubleAt(oldProjectsJsonArray, "saldo_inicial", indexJson);
            String active = Services.getStringAt(oldProjectsJsonArray, "activo", indexJson);
            database.insertOldProjects(project, initialBalance, active);
        }
    }

    /**
     * Each restored preference row is stored under the current pkUser, with 0 as the second
     * argument, whatever user the backup came from. server_date is passed on as read.
     */
    private void insertPreferences(JSONArray preferencesJsonArray) {
        Services.logInfo("insertPreferences()");
        for (int indexJson = 0; indexJson < preferencesJsonArray.length(); indexJson++) {
            int symbolSide = Services.getIntAt(preferencesJsonArray, "symbol_side", indexJson);
            int showSymbol = Services.getIntAt(preferencesJsonArray, "show_symbol", indexJson);
            int showIsoCode = Services.getIntAt(preferencesJsonArray, "show_isocode", indexJson);
            int decimalFormat = Services.getIntAt(preferencesJsonArray, "decimal_format", indexJson);
            int decimalNumber = Services.getIntAt(preferencesJsonArray, "decimal_number", indexJson);
            int dateFormat = Services.getIntAt(preferencesJsonArray, "date_format", indexJson);
            int timeFormat = Services.getIntAt(preferencesJsonArray, "time_format", indexJson);
            String serverDate = Services.getStringAt(preferencesJsonArray, "server_date", indexJson);
            database.insertPreferences(utilities.getPkUser(), 0, symbolSide, showSymbol, showIsoCode,
                    decimalFormat, decimalNumber, dateFormat, timeFormat, serverDate);
        }
    }

    /**
     * Writes the restored projects, with the same server_date replacement as insertCategories. The
     * onFinished call after the loop moves the restore chain on to the movements.
     */
    private void insertProjects(JSONArray projectsJsonArray, OnFinished onFinished) {
        Services.logInfo("insertProjects()");
        for (int indexJson = 0; indexJson < projectsJsonArray.length(); indexJson++) {
            String projectName = Services.getStringAt(projectsJsonArray, "project_name", indexJson);
            double initialBalance = Services.getDoubleAt(projectsJsonArray, "initial_balance", indexJson);
            int deleted = Services.getIntAt(projectsJsonArray, "deleted", indexJson);
            String serverDate = Services.getStringAt(projectsJsonArray, "server_date", indexJson);
            if (serverDate == null || serverDate.equals("null")) {
                serverDate = " ";
            }
            database.insertProject(projectName, initialBalance, deleted, serverDate);
        }
        onFinished.onFinish(true);
    }

    /**
     * Handles the list response. A success status fills data and returns the parsed list.
     * Otherwise the server's message is shown, unless a dialog has already been shown, and the
     * caller gets false with a null list.
     */
    void onListBackupsResponse(OnFinishedList onFinishedList, JSONObject response) {
        if (Services.getStatus(response) == SUCCESS) {
            data = Services.getDataArray(response);
            getListBackupsServer(data);
            List<ModelFileBackup> listBackups = getListBackupsServer(data);
            onFinishedList.onFinish(true, listBackups);
        } else {
            if (!showDialog) {
                dialogError(context, Services.getMessage(response));
                showDialog = true;
            }
            onFinishedList.onFinish(false, null);
        }
    }

    /**
     * Handles a transport failure. "" + getMessage() turns a null message into the text "null".
     * The callback runs before the error is logged.
     */
    void onListBackupsError(OnFinishedList onFinishedList, VolleyError error) {
        if (!showDialog) {
            dialogError(context, "" + error.getMessage());
            showDialog = true;
        }
        onFinishedList.onFinish(false, null);
        Services.logError(TAG, error);
    }

    /**
     * On success, the data array goes to recoverInformation, which calls onFinished(true) itself
     * once every insert has run. A failure status shows the server's message and reports false.
     */
    void onRecoverResponse(OnFinished onFinished, JSONObject response) {
        if (Services.getStatus(response) == SUCCESS) {
            Log.i(TAG, "recover " + Services.getDataArray(response));
            recoverInformation(Services.getDataArray(response), onFinished);
        } else {
            dialogError(context, Services.getMessage(response));
            onFinished.onFinish(false);
        }
    }

    /**
     * Handles a transport failure during a restore: at most one dialog for this instance, then
     * false through the callback, then the log entry.
     */
    void onRecoverError(OnFinished onFinished, VolleyError error) {
        if (!showDialog) {
            dialogError(context, "" + error.getMessage());
            showDialog = true;
        }
        onFinished.onFinish(false);
        Services.logError(TAG, error);
    }

    /**
     * Last link of the restore chain, called by insertProjects. It inserts the movements held in
     * jsonMovements.
     */
    void onRecoverMovements(Boolean status) {
        insertMovements(jsonMovements);
    }

    /**
     * Middle link of the restore chain, called by insertCategories. It inserts jsonProjects and
     * passes onRecoverMovements as the next step.
     */
    void onRecoverProjects(Boolean status) {
        insertProjects(jsonProjects, this::onRecoverMovements);
    }

    /**
     * An upload succeeds exactly when the status is 1. A failure status reports false and opens no
     * dialog.
     */
    void onUploadResponse(OnFinished onFinished, JSONObject response) {
        onFinished.onFinish(Services.getStatus(response) == SUCCESS);
    }

    /**
     * On a transport failure during upload, the first error on this instance opens a CustomDialog
     * titled server_error with the localized error message. Every error then reports false.
     */
    void onUploadError(OnFinished onFinished, VolleyError error) {
        if (!showDialog) {
            showDialog = true;
            customDialog.createDialog(R.string.server_error, "" + error.getLocalizedMessage(), R.layout.dialog_attention);
        }
        onFinished.onFinish(false);
    }

    /**
     * Splits a restore response. Each element names its table under "table" and carries its rows
     * under "records". The split arrays are kept in fields until the inserts below use them.
     */
    private void recoverInformation(JSONArray jsonArray, OnFinished onFinished) {
        Services.logInfo("recoverInformation()");
        for (int indexJson = 0; indexJson < jsonArray.length(); indexJson++) {
            String table = Services.getStringAt(jsonArray, "table", indexJson);
            // Table names with no case, "users" among them, go to the default branch and are
            // ignored.
            switch (table) {
                case "categories":
                    jsonCategories = Services.getJsonArray(Services.getJsonObjectAt(indexJson, jsonArray), "records");
                    break;
                case "old_categories":
                    // An old_* records array is kept only when the local database has the matching
                    // table. Otherwise the field keeps its current value and that table's records
                    // from the response are not restored.
                    if (database.isTableExists("old_categories")) {
                        jsonOldCategories = Services.getJsonArray(Services.getJsonObjectAt(indexJson, jsonArray), "records");
                    }
                    break;
                case "movements":
                    jsonMovements = Services.getJsonArray(Services.getJsonObjectAt(indexJson, jsonArray), "records");
                    break;
                case "old_movements":
                    if (database.isTableExists("old_movements")) {
                        jsonOldMovements = Services.getJsonArray(Services.getJsonObjectAt(indexJson, jsonArray), "records");
                    }
                    break;
                case "projects":
                    jsonProjects = Services.getJsonArray(Services.getJsonObjectAt(indexJson, jsonArray), "records");
                    break;
                case "old_projects":
                    if (database.isTableExists("old_projects")) {
                        jsonOldProjects = Services.getJsonArray(Services.getJsonObjectAt(indexJson, jsonArray), "records");
                    }
                    break;
                case "preferences":
                    jsonPreferences = Services.getJsonArray(Services.getJsonObjectAt(indexJson, jsonArray), "records");
                    break;
                default:
                    break;
            }
        }
        // categories, then projects, then movements
        insertCategories(jsonCategories, this::onRecoverProjects);
        // Runs after insertCategories returns. The category, project and movement chain calls its
        // callbacks directly, so all three are inserted by this point.
        insertOldCategories(jsonOldCategories);
        insertOldMovements(jsonOldMovements);
        insertOldProjects(jsonOldProjects);
        insertPreferences(jsonPreferences);
        // Reached only after every insert above has returned on this thread.
        onFinished.onFinish(true);
    }

    /**
     * Builds the upload payload in a fixed order: users, categories, movements, the three old_*
     * entries when allowed, preferences, then projects. Every entry reads its table synchronously
     * on the calling thread.
     */
    public JSONArray getJSON() {
        Services.logInfo("getJSON()");
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(getJsonUser());
        jsonArray.put(getJsonCategories());
        jsonArray.put(getJsonMovements());
        // This single check on old_movements decides whether all three old_* entries are included.
        if (database.isTableExists("old_movements")) {
            jsonArray.put(getJsonOldCategories());
            jsonArray.put(getJsonOldMovements());
            jsonArray.put(getJsonOldProjects());
        }
        jsonArray.put(getJsonPreferences());
        jsonArray.put(getJsonProjects());
        return jsonArray;
    }

    /**
     * Asks for the backups stored under the cached email. The result is delivered through
     * onListBackupsResponse or onListBackupsError.
     */
    public void getListBackups(OnFinishedList onFinishedList) {
        Services.logInfo("getListBackups()");
        JSONObject parameters = new JSONObject();
        data = new JSONArray();
        try {
            parameters.put("get", "get_list_backups");
            parameters.put("email", email);
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        JsonObjectRequest jsonPost = new JsonObjectRequest(Request.Method.POST,
                "https://backups.example/release/backups/json_backup.php", parameters,
                response -> onListBackupsResponse(onFinishedList, response),
                error -> onListBackupsError(onFinishedList, error));
        queue.add(jsonPost);
    }

    /**
     * Asks for every table of backup idBackup under the cached email. The restore itself happens
     * when onRecoverResponse receives the reply.
     */
    public void recoverBackup(String idBackup, OnFinished onFinished) {
        Services.logInfo("recoverBackup()");
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("get", "get_all_tables");
            parameters.put("id_backup", idBackup);
            parameters.put("email", email);
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        Services.logInfo("" + parameters);
        JsonObjectRequest jsonPost = new JsonObjectRequest(Request.Method.POST,
                "https://backups.example/release/backups/json_backup.php", parameters,
                response -> onRecoverResponse(onFinished, response),
                error -> onRecoverError(onFinished, error));
        queue.add(jsonPost);
    }

    /**
     * Sends the full local data set. The email travels only inside the users entry of data, not as
     * a top-level parameter. The argument replaces the cached email before getJSON reads it, so
     * later calls on this instance use it too.
     */
    public void uploadBackup(String email, OnFinished onFinished) {
        Services.logInfo("uploadBackup()");
        JSONObject parameters = new JSONObject();
        this.email = email;
        try {
            parameters.put("get", "save_all_tables");
            // getJSON queries every table before the request is queued, so this call blocks for as
            // long as those reads take.
            parameters.put("data", getJSON());
        } catch (JSONException e) {
            Services.logError(TAG, e);
        }
        Services.logInfo("params " + parameters);
        JsonObjectRequest jsonPost = new JsonObjectRequest(Request.Method.POST,
                "https://backups.example/release/backups/json_backup.php", parameters,
                response -> onUploadResponse(onFinished, response),
                error -> onUploadError(onFinished, error));
        queue.add(jsonPost);
    }
}
