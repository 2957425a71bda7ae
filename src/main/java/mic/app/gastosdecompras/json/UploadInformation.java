/*
 * Pushes locally stored records to a remote backup endpoint with Volley POST requests and writes
 * what the server sends back into the local database. Each of the four public entry points passes
 * the same gate: unless finished is 0 and the device was online at construction, it reports FALSE
 * without sending anything. Past the gate, it builds a JSON body from SQL queries, queues the
 * request and routes the reply to a paired response or error handler. saveProjectCategory and
 * saveMovements send rows whose server_date is a single space and pass the reply to db sync calls.
 * upInformation sends rows flagged local_update and stores the returned server dates through a
 * chain of step callbacks, while deleteInformation sends the ids of movements flagged
 * local_delete. The showDialog flag is shared by all paths, so one instance raises at most one
 * dialog.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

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
import mic.app.gastosdecompras.models.ModelMovementsInfo;
import mic.app.gastosdecompras.models.ModelPreferenceInfo;
import mic.app.gastosdecompras.models.ModelProjectsInfo;
import mic.app.gastosdecompras.models.ModelSubUserInfo;
import mic.app.gastosdecompras.models.ModelUserInfo;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.NetworkState;
import mic.app.gastosdecompras.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadInformation extends Services {

    private static final String TAG = "UPLOAD_INFORMATION";

    /**
     * Both values are read once in the constructor. finished must be 0 for any public method to
     * send a request. fk_subscription filters the category, sub-user and local project queries,
     * and the pending project query when changeSubscription is false.
     */
    private final int fk_subscription, finished;
    /**
     * Captured at construction, so a later change in connectivity or in the changeDataSubscription
     * preference is not seen by this instance. isOnline is checked by every public method after
     * the finished gate.
     */
    private final boolean changeSubscription, isOnline;
    private final RequestQueue queue;
    private final CustomDialog customDialog;
    /**
     * Set to true once any offline, error or server dialog is raised and never cleared here. Later
     * failures on the same instance still report FALSE, but show no dialog.
     */
    private boolean showDialog;
    private final Utilities utilities;
    private final DB db;
    private final DatabaseV2 database;
    private final Context context;
    /**
     * Overwritten by each public call. The response and error lambdas capture their own finish
     * callback, so an earlier request still reports to the callback it was created with.
     */
    private JSONObject params;
    private JsonObjectRequest request;

    public UploadInformation(Context context) {
        logInfo("UploadInformation()");
        this.context = context;

        Functions functions = new Functions(context);
        // Each request URL is passed through UrlJson.serverUrl by the HurlStack before the
        // connection is opened.
        queue = Volley.newRequestQueue(context, new HurlStack(UrlJson::serverUrl));
        SharedPreferences preferences = functions.getSharedPreferences();

        // Defaults to false. When true, projectsTable(false) drops both its subscription filter
        // and its grouping by project_name.
        changeSubscription = preferences.getBoolean("changeDataSubscription", false);

        database = new DatabaseV2(context);
        utilities = new Utilities(context);
        fk_subscription = utilities.getFkSubscription();
        finished = utilities.getFinish();
        db = new DB(database, context);

        NetworkState networkState = new NetworkState(context);
        isOnline = networkState.isOnline();
        customDialog = new CustomDialog(context);
    }

    /**
     * Reads data[0].categories and data[1].projects from the save reply, so it depends on
     * getParamsProjectCategory putting categories first. The matching local rows are then synced
     * through db. When both lists have rows, projects are synced only inside the callback of the
     * category sync, so the two never run side by side.
     */
    private void uploadCategoriesProjectsPk(JSONObject response, boolean keepLocal, OnFinished finish) {
        logInfo("uploadCategoriesProjectsPk()");
        JSONArray arr = getJsonArray(response, "data");
        // An empty data array means there is nothing to sync, and TRUE is reported without
        // touching the database.
        if (arr.length() != 0) {

            JSONArray jsonArrayCategories = getJsonArray(getJsonObjectAt(0, arr), "categories");
            JSONArray jsonArrayProjects = getJsonArray(getJsonObjectAt(1, arr), "projects");

            Log.i(TAG, "jsonArrayProjects: " + jsonArrayProjects);

            // There are three cases. If both lists have rows, the syncs are chained. If only
            // categories have rows, categories are synced alone. Otherwise syncProjects runs, even
            // when the projects array is also empty.
            if (jsonArrayCategories.length() > 0 && jsonArrayProjects.length() > 0) {
                db.syncCategories(jsonArrayCategories, success -> db.syncProjects(jsonArrayProjects, keepLocal, result -> onCategoriesProjectsPkUploaded(finish, result)));
            } else if (jsonArrayCategories.length() > 0) {
                db.syncCategories(jsonArrayCategories, result -> onCategoriesPkProjectsSaved(finish, result));
            } else {
                db.syncProjects(jsonArrayProjects, keepLocal, result -> onCategoriesProjectsPkCompleted(finish, result));
            }
        } else {
            finish.onFinish(Boolean.TRUE);
        }
    }

    /**
     * Only data[0] is read, even though the movements request sends two tables. Project 0 and
     * projectOnly false are passed fixed for every row.
     */
    private void uploadMovementsPk(JSONObject response, OnFinished finish) {
        logInfo("uploadMovementsPk()");
        // Uses getDataArray rather than getJsonArray(response, "data") as the category path does.
        // It also has no empty-array check before reading index 0.
        JSONArray arr = getDataArray(response);

        JSONArray array = getJsonArray(getJsonObjectAt(0, arr), "movements");
        int pkProject = 0;
        boolean projectOnly = false;
        // Whatever syncMovements passes to its callback is dropped, because onMovementsPkUploaded
        // ignores it.
        db.syncMovements(array, pkProject, projectOnly, result -> onMovementsPkUploaded(finish, result));
    }

    /**
     * With localUpdate true, selects this subscription's categories flagged local_update = 1 and
     * keeps pk_category in each model. With localUpdate false, selects categories whose
     * server_date is a single space and builds models without a key. So edited rows go out with
     * their key and pending rows go out without one.
     */
    private List<ModelCategoryInfo> categoriesTable(boolean localUpdate) {
        logInfo("categoriesTable()");
        String query;
        if (localUpdate) {
            query = "SELECT * FROM categories WHERE local_update = 1" + " AND fk_subscription = " + fk_subscription;
        } else {
            query = "SELECT * from categories where server_date = ' '" + " AND fk_subscription = " + fk_subscription;
        }
        Cursor cursor = database.getCursor(query);
        List<ModelCategoryInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int pk_category = database.getInteger(cursor, "pk_category");
            String category_name = database.getString(cursor, "category_name");
            String sign = database.getString(cursor, "sign");
            int deleted = database.getInteger(cursor, "deleted");
            // The subscription id is read from utilities for every row instead of from the row
            // itself, so each model carries the current subscription.
            int fk_subscription = utilities.getFkSubscription();
            if (localUpdate) {
                list.add(new ModelCategoryInfo(pk_category, category_name, sign, deleted, fk_subscription));
            } else {
                list.add(new ModelCategoryInfo(category_name, sign, deleted, fk_subscription));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Gathers the local_update rows of six tables into one body tagged with the method name and
     * the subscription. If a JSONException is thrown part way, the fields already put stay in the
     * object, and that partial object is still returned and sent by upInformation.
     */
    private JSONObject getFailedUpload(String method) {
        logInfo("getFailedUpload()");
        JSONObject object = new JSONObject();

        List<ModelCategoryInfo> listCategories = categoriesTable(true);
        List<ModelProjectsInfo> listProjects = projectsTable(true);
        List<ModelSubUserInfo> listSubUsers = subUsersTable();
        List<ModelMovementsInfo> listUserMovements = movementsTableUser(true);
        List<ModelUserInfo> listUsers = usersTable();
        List<ModelPreferenceInfo> listPreferences = preferencesTable();

        try {
            object.put("get", method);
            object.put("pk_subscription", utilities.getFkSubscription());

            JSONObject dataProjects = new JSONObject();
            dataProjects.put("table", "projects");
            dataProjects.put("records", projectsToJson(listProjects, true, false));

            JSONObject dataCategories = new JSONObject();
            dataCategories.put("table", "categories");
            dataCategories.put("records", categoriesToJson(listCategories, true, false));

            JSONObject dataSubUsers = new JSONObject();
            dataSubUsers.put("table", "sub_users");
            dataSubUsers.put("records", subUsersToJson(listSubUsers));

            JSONObject dataMovements = new JSONObject();
            dataMovements.put("table", "movements");
            dataMovements.put("records", movementsToJson(listUserMovements, true, true, false));

            JSONObject dataUsers = new JSONObject();
            dataUsers.put("table", "users");
            dataUsers.put("records", usersToJson(listUsers));

            JSONObject dataPreferences = new JSONObject();
            dataPreferences.put("table", "preferences");
            dataPreferences.put("records", preferencesToJson(listPreferences, false));

            // The request order here is categories, projects, sub_users, movements, users,
            // preferences. localUpdateInformation reads the reply by fixed index in another order,
            // starting with sub_users, so each side must keep its own order.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(dataCategories);
            jsonArray.put(dataProjects);
            jsonArray.put(dataSubUsers);
            jsonArray.put(dataMovements);
            jsonArray.put(dataUsers);
            jsonArray.put(dataPreferences);

            object.put("data", jsonArray);

        } catch (JSONException e) {
            logError(TAG, e);
        }
        logInfo(object + "");
        return object;
    }

    /**
     * Owner accounts (getOwner() == 1) match movements on their own pk_user, and other accounts
     * match on fk_user from utilities. Only the pk_movement of rows flagged local_delete = 1 is
     * returned.
     */
    private List<Integer> getJsonArrayListDelete() {
        logInfo("getJsonArrayListDelete()");
        List<Integer> list = new ArrayList<>();
        String query;
        if (utilities.getOwner() == 1) {
            query = "SELECT * FROM movements WHERE local_delete=1 AND fk_user = " + utilities.getPkUser();
        } else {
            query = "SELECT * FROM movements WHERE local_delete=1 AND fk_user=" + utilities.getFkUser();
        }
        Cursor cursor = database.getCursor(query);
        while (cursor.moveToNext()) {
            list.add(database.getInteger(cursor, "pk_movement"));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no movement is flagged, which deleteInformation takes as nothing to send.
     * Otherwise data is a flat array of ids: flagged rows 4 and 9 give {"get": method, "data": [4,
     * 9]}.
     */
    private JSONObject getLocalDelete(String method) {
        logInfo("getLocalDelete()");
        JSONObject object = new JSONObject();
        List<Integer> list = getJsonArrayListDelete();
        if (list.size() > 0) {
            try {
                object.put("get", method);
                JSONArray jsonArray = new JSONArray();
                for (int id : list) {
                    jsonArray.put(id);
                }
                object.put("data", jsonArray);
            } catch (JSONException e) {
                logError(TAG, e);
            }
            logInfo(object + "");
            return object;
        } else {
            return null;
        }
    }

    /**
     * User movements come first and sub-user movements second. Only the first entry of the reply
     * is read back by uploadMovementsPk.
     */
    private JSONObject getParamsMovements(String method) {
        logInfo("getParamsMovements()");
        // The two lists are split by fk_sub_user. User rows have fk_sub_user <= 0 and fk_user
        // equal to the current user or 0. Sub-user rows have fk_sub_user > 0. Both take only rows
        // whose server_date is a single space.
        List<ModelMovementsInfo> listMovements = movementsTableUser(false);
        List<ModelMovementsInfo> listMovementsSubUser = movementsTableSubUser();
        JSONObject object = new JSONObject();
        try {
            object.put("get", method);
            object.put("pk_subscription", utilities.getFkSubscription());

            JSONObject dataMovements = new JSONObject();
            dataMovements.put("table", "movements");
            dataMovements.put("records", movementsToJson(listMovements, true, false, false));

            JSONObject dataMovementsSubUser = new JSONObject();
            dataMovementsSubUser.put("table", "movements_sub_user");
            dataMovementsSubUser.put("records", movementsToJson(listMovementsSubUser, false, false, false));

            // Movements come first in the array. The reply is read back only at index 0.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(dataMovements);
            jsonArray.put(dataMovementsSubUser);

            object.put("data", jsonArray);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        logInfo(object + "");
        return object;
    }

    /**
     * The categories entry must stay before projects, because uploadCategoriesProjectsPk reads the
     * reply as index 0 and index 1.
     */
    private JSONObject getParamsProjectCategory(String method) {
        logInfo("getParamsProjectCategory()");
        // Both lists hold only rows whose server_date is a single space, and their models carry no
        // primary key.
        List<ModelCategoryInfo> listCategories = categoriesTable(false);
        List<ModelProjectsInfo> listProjects = projectsTable(false);
        JSONObject object = new JSONObject();
        try {
            object.put("get", method);
            object.put("pk_subscription", utilities.getFkSubscription());

            JSONObject dataCategories = new JSONObject();
            dataCategories.put("table", "categories");
            dataCategories.put("records", categoriesToJson(listCategories, false, false));

            JSONObject dataProjects = new JSONObject();
            dataProjects.put("table", "projects");
            dataProjects.put("records", projectsToJson(listProjects, false, false));

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(dataCategories);
            jsonArray.put(dataProjects);

            object.put("data", jsonArray);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        logInfo(object + "");
        return object;
    }

    /**
     * Ignores result and reports TRUE. This is the last callback when both categories and projects
     * are synced.
     */
    static void onCategoriesProjectsPkUploaded(OnFinished finish, Boolean result) {
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Ignores result and reports TRUE after a categories-only sync.
     */
    static void onCategoriesPkProjectsSaved(OnFinished finish, Boolean result) {
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Ignores result and reports TRUE after a projects-only sync, including one run with an empty
     * array.
     */
    static void onCategoriesProjectsPkCompleted(OnFinished finish, Boolean result) {
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Ignores result and reports TRUE once syncMovements calls back.
     */
    static void onMovementsPkUploaded(OnFinished finish, Boolean result) {
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Only status 1 removes the local rows flagged local_delete. Any other status leaves them
     * flagged, so the next deleteInformation call sends them again, and the server's message is
     * shown once per instance.
     */
    void onDeleteInformationResponse(OnFinished finish, JSONObject response) {
        logInfo(response + "");
        int status = getStatus(response);
        if (status == 1) {
            database.deleteWhereLocalDelete();
            finish.onFinish(Boolean.TRUE);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error, getMessage(response), R.layout.dialog_attention);
                showDialog = true;
            }
            finish.onFinish(Boolean.FALSE);
        }
    }

    /**
     * Used for network or HTTP failures. The error is logged only when no dialog has been shown
     * yet. deleteWhereLocalDelete is not called, so the flagged rows stay in place.
     */
    void onDeleteInformationError(OnFinished finish, VolleyError error) {
        if (!showDialog) {
            logError(TAG, error);
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.server_error, R.layout.dialog_attention);
            showDialog = true;
        }
        finish.onFinish(Boolean.FALSE);
    }

    /**
     * Next-to-last step of the server-date chain. It writes the users' dates and then moves on to
     * preferences.
     */
    public void onLocalUpdateUsersStep(JSONArray users, JSONArray preferences, OnFinished finish, Boolean ignored) {
        uploadUsers(users, result -> onLocalUpdatePreferencesStep(preferences, finish, result));
    }

    /**
     * Writes the movements' dates and then continues with users, passing the preferences array
     * along.
     */
    void onLocalUpdateMovementsStep(JSONArray movements, JSONArray users, JSONArray preferences, OnFinished finish, Boolean ignored) {
        uploadMovements(movements, result -> onLocalUpdateUsersStep(users, preferences, finish, result));
    }

    /**
     * Writes the projects' dates and then continues with movements.
     */
    void onLocalUpdateProjectsStep(JSONArray projects, JSONArray movements, JSONArray users, JSONArray preferences, OnFinished finish, Boolean ignored) {
        uploadProjects(projects, result -> onLocalUpdateMovementsStep(movements, users, preferences, finish, result));
    }

    /**
     * First step after sub users. Each onLocalUpdate step writes one table's server dates and
     * hands the remaining arrays to the next step as its callback. The order is sub users,
     * categories, projects, movements, users, preferences. The Boolean from the previous step is
     * ignored.
     */
    void onLocalUpdateCategoriesStep(JSONArray categories, JSONArray projects, JSONArray movements, JSONArray users, JSONArray preferences, OnFinished finish, Boolean ignored) {
        uploadCategories(categories, result -> onLocalUpdateProjectsStep(projects, movements, users, preferences, finish, result));
    }

    /**
     * End of the chain. It reports TRUE regardless of result, and every upload step before it also
     * only reports TRUE.
     */
    static void onLocalUpdateCompleted(OnFinished finish, Boolean result) {
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Writes the preferences' dates, and its callback closes the chain.
     */
    private void onLocalUpdatePreferencesStep(JSONArray preferences, OnFinished finish, Boolean ignored) {
        uploadPreferences(preferences, result -> onLocalUpdateCompleted(finish, result));
    }

    /**
     * Passes the reply to uploadMovementsPk without reading a status field, unlike the delete
     * path.
     */
    void onSaveMovementsResponse(OnFinished finish, JSONObject response) {
        uploadMovementsPk(response, finish);
    }

    /**
     * Shows a generic failure text instead of the Volley error details, and only when this
     * instance has not shown a dialog yet.
     */
    void onSaveMovementsError(OnFinished finish, VolleyError error) {
        if (!showDialog) {
            showDialog = true;
            String message = context.getString(R.string.server_response_failed);
            customDialog.createDialog(R.string.title_error, message, R.layout.dialog_attention);
        }
        finish.onFinish(Boolean.FALSE);
    }

    /**
     * keepLocal is carried from saveProjectCategory to syncProjects. As with movements, the
     * reply's status is not checked before syncing.
     */
    void onSaveProjectCategoryResponse(boolean keepLocal, OnFinished finish, JSONObject response) {
        uploadCategoriesProjectsPk(response, keepLocal, finish);
    }

    void onSaveProjectCategoryError(OnFinished finish, VolleyError error) {
        if (!showDialog) {
            String message = context.getString(R.string.server_response_failed);
            customDialog.createDialog(R.string.title_error, message, R.layout.dialog_attention);
            showDialog = true;
        }
        finish.onFinish(Boolean.FALSE);
    }

    void onUpInformationResponse(OnFinished finish, JSONObject response) {
        localUpdateInformation(response, finish);
    }

    /**
     * Same handling as the other save errors: at most one generic dialog, then FALSE.
     */
    void onUpInformationError(OnFinished finish, VolleyError error) {
        if (!showDialog) {
            String message = context.getString(R.string.server_response_failed);
            customDialog.createDialog(R.string.title_error, message, R.layout.dialog_attention);
            showDialog = true;
        }
        finish.onFinish(Boolean.FALSE);
    }

    // Stores the server dates table by table: sub users, categories, projects, movements, users, preferences
    private void localUpdateInformation(JSONObject response, OnFinished finish) {
        logInfo("localUpdateInformation()");
        // Expects at least six data entries, each holding an array under its table name.
        JSONArray arr = getDataArray(response);

        try {
            // getJSONObject throws if an index is missing or holds no object. The catch then logs
            // and reports FALSE before any table is written, because the chain only starts after
            // all six reads.
            JSONArray subUsers = getJsonArray(arr.getJSONObject(0), "sub_users");
            JSONArray categories = getJsonArray(arr.getJSONObject(1), "categories");
            JSONArray projects = getJsonArray(arr.getJSONObject(2), "projects");
            JSONArray movements = getJsonArray(arr.getJSONObject(3), "movements");
            JSONArray users = getJsonArray(arr.getJSONObject(4), "users");
            JSONArray preferences = getJsonArray(arr.getJSONObject(5), "preferences");

            uploadSubUsers(subUsers, result -> onLocalUpdateCategoriesStep(categories, projects, movements, users, preferences, finish, result));

        } catch (JSONException e) {
            logError(TAG, e);
            finish.onFinish(Boolean.FALSE);
        }
    }

    /**
     * Selects pending movements (server_date a single space) with fk_sub_user > 0, joined with
     * subscriptions and sub_users for this subscription. If the subscription has no sub_users row,
     * the result is empty. GROUP BY date_idx returns one row per date_idx value. pk_movement is
     * not selected, which matches the keyless model built below.
     */
    private List<ModelMovementsInfo> movementsTableSubUser() {
        logInfo("movementsTableSubUser()");
        String query = "SELECT " + "m.time, m.week, m.fk_category, m.fk_project, m.sign, m.detail, m.date_idx, m.month, m.fortnight, m.date, m.day, m.year, m.fk_user, m.fk_sub_user, m.amount" + " FROM movements m, subscriptions s, sub_users su WHERE m.server_date=' ' and m.fk_sub_user>0 and su.fk_subscription=s.pk_subscription  and s.pk_subscription=" + fk_subscription + " group by m.date_idx";

        Cursor cursor = database.getCursor(query);
        List<ModelMovementsInfo> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            String time = database.getString(cursor, "time");
            String week = database.getString(cursor, "week");
            int fk_category = database.getInteger(cursor, "fk_category");
            int fk_project = database.getInteger(cursor, "fk_project");
            String sign = database.getString(cursor, "sign");
            String detail = database.getString(cursor, "detail");
            String date_idx = database.getString(cursor, "date_idx");
            String month = database.getString(cursor, "month");
            String fortnight = database.getString(cursor, "fortnight");
            String date = database.getString(cursor, "date");
            String day = database.getString(cursor, "day");
            String year = database.getString(cursor, "year");
            int fk_user = database.getInteger(cursor, "fk_user");
            int fk_sub_user = database.getInteger(cursor, "fk_sub_user");
            double amount = database.getDouble(cursor, "amount");

            list.add(new ModelMovementsInfo(time, week, fk_category, fk_project, sign, detail, date_idx, month, fortnight, date, day, year, fk_user, fk_sub_user, amount));
        }

        cursor.close();
        return list;
    }

    /**
     * With local true, selects rows flagged local_update for the owner's pk_user or the member's
     * fk_user. Those models keep pk_movement but not fk_project or fk_user. With local false,
     * selects pending rows with no sub-user belonging to the current user or to user 0. The join
     * with users has no condition, and GROUP BY m.date_idx reduces the repeated rows to one per
     * date_idx.
     */
    private List<ModelMovementsInfo> movementsTableUser(boolean local) {
        logInfo("movementsTableUser()");
        String query;
        if (local) {
            if (utilities.getOwner() == 1) {
                query = "SELECT * FROM movements WHERE local_update = 1 AND fk_user = " + utilities.getPkUser();
            } else {
                query = "SELECT * FROM movements WHERE local_update = 1 AND fk_user = " + utilities.getFkUser();
            }
        } else {
            query = "SELECT * FROM movements m, users u WHERE m.server_date=' ' AND m.fk_sub_user<=0 AND (m.fk_user= " + utilities.getPkUser() + " OR m.fk_user = 0) GROUP BY m.date_idx";
        }
        Cursor cursor = database.getCursor(query);
        List<ModelMovementsInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int pk_movement = database.getInteger(cursor, "pk_movement");
            String time = database.getString(cursor, "time");
            String week = database.getString(cursor, "week");
            int fk_category = database.getInteger(cursor, "fk_category");
            int fk_project = database.getInteger(cursor, "fk_project");
            String sign = database.getString(cursor, "sign");
            String detail = database.getString(cursor, "detail");
            String date_idx = database.getString(cursor, "date_idx");
            String month = database.getString(cursor, "month");
            String fortnight = database.getString(cursor, "fortnight");
            String date = database.getString(cursor, "date");
            String day = database.getString(cursor, "day");
            String year = database.getString(cursor, "year");
            int fk_user = database.getInteger(cursor, "fk_user");
            double amount = database.getDouble(cursor, "amount");
            if (local) {
                list.add(new ModelMovementsInfo(pk_movement, time, week, fk_category, sign, detail, date_idx, month, fortnight, date, day, year, amount));
            } else {
                list.add(new ModelMovementsInfo(time, week, fk_category, fk_project, sign, detail, date_idx, month, fortnight, date, day, year, fk_user, amount));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * An owner with pk_user 0 or below leaves query empty, so no cursor is opened and an empty
     * list is returned. Non-owners are matched on pk_sub_user. In both cases only rows flagged
     * local_update are read.
     */
    private List<ModelPreferenceInfo> preferencesTable() {
        logInfo("preferencesTable()");
        List<ModelPreferenceInfo> list = new ArrayList<>();
        String query = "";
        if (utilities.getOwner() == 1) {
            if (utilities.getPkUser() > 0) {
                query = "SELECT * FROM preferences WHERE fk_user = " + utilities.getPkUser() + " AND fk_sub_user=0 AND local_update=1";
            }
        } else {
            query = "SELECT * FROM preferences WHERE fk_sub_user = " + utilities.getPkSubUser() + " AND local_update=1";
        }
        if (!query.equals("")) {
            Cursor cursor = database.getCursor(query);
            while (cursor.moveToNext()) {
                int pk_preference = database.getInteger(cursor, "pk_preference");
                int symbol_side = database.getInteger(cursor, "symbol_side");
                int show_symbol = database.getInteger(cursor, "show_symbol");
                int show_iso_code = database.getInteger(cursor, "show_iso_code");
                int decimal_format = database.getInteger(cursor, "decimal_format");
                int decimal_number = database.getInteger(cursor, "decimal_number");
                int date_format = database.getInteger(cursor, "date_format");
                int time_format = database.getInteger(cursor, "time_format");

                list.add(new ModelPreferenceInfo(pk_preference, symbol_side, show_symbol, show_iso_code,
                        decimal_format, decimal_number, date_format, time_format));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * With local true, reads this subscription's projects flagged local_update and keeps
     * pk_project. For pending rows, when changeSubscription is false the query is limited to this
     * subscription and grouped by project_name, so two pending rows with the same name are sent
     * once. When it is true, every pending project is read ungrouped.
     */
    private List<ModelProjectsInfo> projectsTable(boolean local) {
        logInfo("projectsTable()");
        String query;
        if (local) {
            query = "SELECT * FROM projects WHERE local_update = 1 AND fk_subscription = " + fk_subscription;
        } else {
            query = "SELECT * from projects WHERE server_date = ' '";
            if (!changeSubscription) {
                query += " AND fk_subscription = " + fk_subscription + " group by project_name";
            }
        }
        Cursor cursor = database.getCursor(query);
        List<ModelProjectsInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int pk_project = database.getInteger(cursor, "pk_project");
            String project_name = database.getString(cursor, "project_name");
            double initial_balance = database.getDouble(cursor, "initial_balance");
            int fk_subscription = utilities.getFkSubscription();
            int deleted = database.getInteger(cursor, "deleted");
            if (local) {
                list.add(new ModelProjectsInfo(pk_project, project_name, initial_balance, fk_subscription, deleted));
            } else {
                list.add(new ModelProjectsInfo(project_name, initial_balance, fk_subscription, deleted));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Reads this subscription's sub users flagged local_update, keeping pk_sub_user and every
     * column listed below. getFailedUpload sends them under the sub_users table.
     */
    private List<ModelSubUserInfo> subUsersTable() {
        List<ModelSubUserInfo> list = new ArrayList<>();
        String query = "SELECT * FROM sub_users WHERE fk_subscription = " + fk_subscription + " AND local_update = 1";
        Cursor cursor = database.getCursor(query);
        while (cursor.moveToNext()) {
            int pk_sub_user = database.getInteger(cursor, "pk_sub_user");
            String email = database.getString(cursor, "email");
            String password = database.getString(cursor, "password");
            String name = database.getString(cursor, "name");
            int deleted = database.getInteger(cursor, "deleted");
            int column_add = database.getInteger(cursor, "column_add");
            int column_update = database.getInteger(cursor, "column_update");
            int column_delete = database.getInteger(cursor, "column_delete");
            int fk_currency = database.getInteger(cursor, "fk_currency");
            list.add(new ModelSubUserInfo(pk_sub_user, email, password, name, deleted, column_add, column_update, column_delete, fk_currency));
        }

        cursor.close();
        return list;
    }

    /**
     * For each returned object, stores its server_date on the matching pk_category row through
     * setDataServerLocalUpdate. An empty array writes nothing and still reports TRUE.
     */
    private void uploadCategories(JSONArray array, OnFinished finish) {
        logInfo("uploadCategories");
        for (int i = 0; i < array.length(); i++) {
            int id = getIntAt(array, "pk_category", i);
            String date = getStringAt(array, "server_date", i);
            database.setDataServerLocalUpdate(id, date, "pk_category", "categories");
        }
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Unlike the other entry points, this one also reports FALSE when nothing is flagged. So FALSE
     * here can mean finished is not 0, offline, nothing to delete, or a server or network failure.
     */
    public void deleteInformation(OnFinished finish) {
        logInfo("deleteInformation()");
        // Any finished value other than 0 reports FALSE at once, with no dialog and no request.
        if (finished == 0) {
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                finish.onFinish(Boolean.FALSE);
            } else {
                params = getLocalDelete("delete");
                if (params != null) {
                    request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://backup.example/release/JSON/backup.php", params,
                            response -> onDeleteInformationResponse(finish, response),
                            error -> onDeleteInformationError(finish, error)
                    );
                    queue.add(request);
                } else {
                    finish.onFinish(Boolean.FALSE);
                }
            }
        } else {
            finish.onFinish(Boolean.FALSE);
        }
    }

    /**
     * Uploads movements that have never been sent. The reply goes to uploadMovementsPk, which
     * always reports TRUE.
     */
    public void saveMovements(OnFinished finish) {
        // Shares the gate with the other entry points. The request is queued even when both
        // movement lists are empty.
        logInfo("saveMovements()");
        if (finished == 0) {
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                finish.onFinish(Boolean.FALSE);
            } else {
                params = getParamsMovements("save_all_tables");
                request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://backup.example/release/JSON/backup.php", params,
                        response -> onSaveMovementsResponse(finish, response),
                        error -> onSaveMovementsError(finish, error)
                );
                queue.add(request);
            }
        } else {
            finish.onFinish(Boolean.FALSE);
        }
    }

    /**
     * The keepLocal flag is not used to build the request. It is only passed on to syncProjects
     * when the reply arrives.
     */
    public void saveProjectCategory(boolean keepLocal, OnFinished finish) {
        // Shares the gate with saveMovements. The body is sent even when no category or project is
        // pending.
        logInfo("saveProjectCategory()");
        if (finished == 0) {
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                finish.onFinish(Boolean.FALSE);
            } else {
                params = getParamsProjectCategory("save_all_tables");
                request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://backup.example/release/JSON/backup.php", params,
                        response -> onSaveProjectCategoryResponse(keepLocal, finish, response),
                        error -> onSaveProjectCategoryError(finish, error)
                );
                queue.add(request);
            }
        } else {
            finish.onFinish(Boolean.FALSE);
        }
    }

    /**
     * Writes the returned server_date to each pk_movement row, the same way uploadCategories does
     * for categories.
     */
    private void uploadMovements(JSONArray array, OnFinished finish) {
        for (int i = 0; i < array.length(); i++) {
            int id = getIntAt(array, "pk_movement", i);
            String date = getStringAt(array, "server_date", i);
            database.setDataServerLocalUpdate(id, date, "pk_movement", "movements");
        }
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Writes each returned server_date to its pk_preference row and then reports TRUE.
     */
    private void uploadPreferences(JSONArray array, OnFinished finish) {
        for (int i = 0; i < array.length(); i++) {
            int id = getIntAt(array, "pk_preference", i);
            String date = getStringAt(array, "server_date", i);
            database.setDataServerLocalUpdate(id, date, "pk_preference", "preferences");
        }
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Sends every local_update row under the "update" method. A reply is stored by
     * localUpdateInformation through the step chain, and an error goes to onUpInformationError.
     */
    public void upInformation(OnFinished finish) {
        logInfo("upInformation()");
        if (finished == 0) {
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                finish.onFinish(Boolean.FALSE);
            } else {
                params = getFailedUpload("update");
                request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://backup.example/release/JSON/backup.php", params,
                        response -> onUpInformationResponse(finish, response),
                        error -> onUpInformationError(finish, error)
                );
                queue.add(request);
            }
        } else {
            finish.onFinish(Boolean.FALSE);
        }
    }

    /**
     * Writes each returned server_date to its pk_project row and then reports TRUE.
     */
    private void uploadProjects(JSONArray array, OnFinished finish) {
        for (int i = 0; i < array.length(); i++) {
            int id = getIntAt(array, "pk_project", i);
            String date = getStringAt(array, "server_date", i);
            database.setDataServerLocalUpdate(id, date, "pk_project", "projects");
        }
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * First write of the chain. Each returned server_date goes to its pk_sub_user row.
     */
    private void uploadSubUsers(JSONArray array, OnFinished finish) {
        for (int i = 0; i < array.length(); i++) {
            int id = getIntAt(array, "pk_sub_user", i);
            String date = getStringAt(array, "server_date", i);
            database.setDataServerLocalUpdate(id, date, "pk_sub_user", "sub_users");
        }

        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Writes each returned server_date to its pk_user row and then reports TRUE.
     */
    private void uploadUsers(JSONArray array, OnFinished finish) {
        for (int i = 0; i < array.length(); i++) {
            int id = getIntAt(array, "pk_user", i);
            String date = getStringAt(array, "server_date", i);
            database.setDataServerLocalUpdate(id, date, "pk_user", "users");
        }
        finish.onFinish(Boolean.TRUE);
    }

    /**
     * Reads only the current user's row, and only when pk_user is above 0 and the row is flagged
     * local_update. Otherwise it returns an empty list without opening a cursor.
     */
    private List<ModelUserInfo> usersTable() {

        List<ModelUserInfo> list = new ArrayList<>();
        if (utilities.getPkUser() > 0) {
            Cursor cursor = database.getCursor("SELECT * FROM users WHERE pk_user = " + utilities.getPkUser() + " AND local_update=1");
            while (cursor.moveToNext()) {
                int pk_user = database.getInteger(cursor, "pk_user");
                String email = database.getString(cursor, "email");
                String name = database.getString(cursor, "name");
                String password = database.getString(cursor, "password");
                String city = database.getString(cursor, "city");
                int fk_currency = database.getInteger(cursor, "fk_currency");
                list.add(new ModelUserInfo(pk_user, email, name, password, city, fk_currency));
            }
            cursor.close();
        }
        return list;
    }

}
