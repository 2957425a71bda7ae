/*
 * Talks to the sync server through a Volley queue and writes the replies into the local database
 * through DB. Each public entry point (getAll, getLogin, getProject, verifyEmail) checks the state
 * read in the constructor and queues one JSON request. Most paths then answer the caller's
 * callback with a single boolean or status. getAll and getProject run a chain of DB sync steps in
 * which each step's completion callback starts the next one. One showDialog flag limits the
 * instance to a single error dialog, and the static run methods let the listener classes reach the
 * private steps.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.NetworkState;
import mic.app.gastosdecompras.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync extends Services {
    private static final String TAG = "SYNC";
    /**
     * The getStatus value that lets a reply be processed. Any other status is treated as a
     * failure.
     */
    private static final int SUCCESS = 1;
    /**
     * Checked in getAllFinished. That status resets the stored finish value and then fails like
     * any other status that is not SUCCESS.
     */
    private static final int NOT_FOUND_USER = 666;
    private final Context context;
    private final DB db;
    private final RequestQueue queue;
    private final Utilities utilities;
    private final CustomDialog customDialog;
    /**
     * Set when the first dialog is shown and never cleared. Later failures on the same instance
     * show no dialog; only their callbacks run.
     */
    private boolean showDialog = false;
    /**
     * Read once in the constructor. A Sync built while logged out or offline keeps that state, so
     * a new instance is needed to see a change.
     */
    private final boolean isLogged;
    private final boolean isOnline;
    /**
     * The project selected at construction time. It is used in the getProject URL and as the
     * project under which project movements are stored.
     */
    private final int fk_project;
    /**
     * Starts from the pk_user preference, or 0 if that is absent, and getAll may replace it.
     */
    private int pk_user;
    /**
     * Stays 0 until getAll runs with owner 0.
     */
    private int pk_sub_user;
    /**
     * Decides in getAll whether the ids come from Utilities instead of the preferences.
     */
    private final int owner;
    /**
     * getProject sends its request only while this is 0.
     */
    private final int getFinish;

    public Sync(Context context) {
        Log.i(TAG, "Sync()");
        SharedPreferences preferences = new Functions(context).getSharedPreferences();
        DatabaseV2 databaseV2 = new DatabaseV2(context);
        this.context = context;
        // Every request URL goes through UrlJson.serverUrl before it is sent. That method returns
        // the URL unchanged unless the server.url system property is set.
        queue = Volley.newRequestQueue(context, new HurlStack(UrlJson::serverUrl));
        fk_project = databaseV2.getSelectedProjectPk();
        pk_user = preferences.getInt("pk_user", 0);
        db = new DB(databaseV2, context);
        utilities = new Utilities(context);
        owner = utilities.getOwner();
        getFinish = new Utilities(context).getFinish();
        isOnline = new NetworkState(context).isOnline();
        customDialog = new CustomDialog(context);
        isLogged = utilities.isLogged();
    }

    /**
     * Sync all information with the server
     *
     * @param finished Callback for response
     */
    public void getAll(final Services.OnFinished finished) {
        Log.i(TAG, "getAll()");
        if (isOnline) {
            String url;
            // With owner 0, both ids come from Utilities. Otherwise pk_user keeps the preference
            // value, and pk_sub_user stays 0 or keeps what an earlier call on this instance set.
            if (owner == 0) {
                pk_user = utilities.getFkUser();
                pk_sub_user = utilities.getPkSubUser();
            }
            // Example: pk_user 12 and pk_sub_user 3 give the sync_All prefix followed by
            // 12&pk_sub_user=3. The prefix already ends with the pk_user parameter name.
            url = new StringBuilder()
                    .append(UrlJson.sync_All)
                    .append(pk_user)
                    .append("&pk_sub_user=")
                    .append(pk_sub_user)
                    .toString();
            // A POST with no body, so the ids travel only in the query string.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            getAllFinished(finished, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    getAllError(finished, error);
                }
            });
            queue.add(jsonObjectRequest);
        } else {
            // When offline, nothing is queued and the callback receives false before getAll
            // returns.
            if (!showDialog) {
                customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                showDialog = true;
            }
            logInfo(context.getString(R.string.not_internet));
            finished.onFinish(false);
        }
    }

    private void getAllFinished(OnFinished finished, JSONObject response) {
        // A missing-user status writes finish 0 into the store_values preferences. It then still
        // takes the failure branch below, because it is not SUCCESS.
        if (getStatus(response) == NOT_FOUND_USER) {
            context.getSharedPreferences("store_values", Context.MODE_PRIVATE).edit().putInt("finish", 0).apply();
        }
        if (getStatus(response) == SUCCESS) {
            processAll(response, finished);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error, getMessage(response), R.layout.dialog_attention);
                showDialog = true;
            }
            finished.onFinish(false);
        }
    }

    private void getAllError(OnFinished finished, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.server_error, R.layout.dialog_attention);
            showDialog = true;
        }
        finished.onFinish(false);
    }

    /**
     * Method to login user
     *
     * @param email    Email
     * @param password Password
     * @param owner    Service value sent to the server
     * @param finished Callback for response
     */
    public void getLogin(String email, String password, int owner, final Services.OnFinished finished) {
        Log.i(TAG, "getLogin()");
        if (isOnline) {
            // The body carries email, service and password. If put throws, the exception is only
            // logged and the request goes out with the fields already set.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", email)
                        .put("service", owner)
                        .put("password", password);
            } catch (JSONException e) {
                logError(TAG, e);
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlJson.login,
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    getLoginFinished(finished, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    getLoginError(finished, error);
                }
            });
            queue.add(jsonObjectRequest);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                showDialog = true;
            }
            finished.onFinish(false);
        }
    }

    private void getLoginFinished(OnFinished finished, JSONObject response) {
        if (getStatus(response) == SUCCESS) {
            processLogin(response, finished);
        } else {
            // Unlike the other entry points, a failed login status shows no dialog; the caller
            // only receives false.
            finished.onFinish(false);
        }
    }

    private void getLoginError(OnFinished finished, VolleyError error) {
        if (!showDialog) {
            customDialog.createDialog(R.string.server_error, error.getMessage(), R.layout.dialog_attention);
            showDialog = true;
        }
        finished.onFinish(false);
    }

    /**
     * Method to get project information
     *
     * @param keepLocal   Flag passed on to the project sync
     * @param finished    Callback for response
     */
    public void getProject(final boolean keepLocal, final Services.OnFinished finished) {
        logInfo("getProject()");
        // When not logged in, nothing is queued and finished is never called, so a caller waiting
        // on the callback gets no answer in that state.
        if (isLogged) {
            // A non-zero finish value shows the subscription-finish dialog and fails before the
            // connection is checked.
            if (getFinish == 0) {
                if (isOnline) {
                    // A GET whose only query parameter is the project, e.g. fk_project 5 gives
                    // ?pk_project=5.
                    String url = new StringBuilder()
                            .append(UrlJson.getSync_All_Project)
                            .append("?pk_project=")
                            .append(fk_project)
                            .toString();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                            null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            getProjectFinished(keepLocal, finished, response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getProjectError(finished, error);
                        }
                    });
                    queue.add(jsonObjectRequest);
                } else {
                    if (!showDialog) {
                        customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                        showDialog = true;
                    }
                    finished.onFinish(false);
                }

            } else {
                if (!showDialog) {
                    customDialog.createDialog(R.string.subscription_finish_validation, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                finished.onFinish(false);
            }
        }
    }

    private void getProjectFinished(boolean keepLocal, OnFinished finished, JSONObject response) {
        if (getStatus(response) == SUCCESS) {
            processProject(response, keepLocal, finished);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error, getMessage(response), R.layout.dialog_attention);
                showDialog = true;
            }
            finished.onFinish(false);
        }
    }

    /**
     * Shows no dialog and ignores the error; it only reports false.
     */
    private static void getProjectError(OnFinished finished, VolleyError error) {
        finished.onFinish(false);
    }

    /**
     * Method to verify the email with the server
     *
     * @param email    Email
     * @param finished Callback for response
     */
    public void verifyEmail(final String email, final verifyStatus finished) {
        logInfo("verifyEmail()");
        if (isOnline) {
            JSONObject object = new JSONObject();
            try {
                object.put("email", email);
            } catch (JSONException e) {
                logError(TAG, e);
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlJson.verify,
                    object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    verifyEmailFinished(finished, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    verifyEmailError(finished, error);
                }
            });
            queue.add(jsonObjectRequest);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                showDialog = true;
            }
            finished.onFinishVerify(0);
        }
    }

    private void verifyEmailFinished(verifyStatus finished, JSONObject response) {
        // The server status is passed on unchanged, so the caller must compare it itself. The
        // value 0 is reserved for being offline or a failed request.
        finished.onFinishVerify(getStatus(response));
    }

    private void verifyEmailError(verifyStatus finished, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.server_error, R.layout.dialog_attention);
            showDialog = true;
        }
        finished.onFinishVerify(0);
        logError(TAG, error);
    }

    private void processAll(JSONObject response, final Services.OnFinished finished) {
        Log.i(TAG, "processAll()");
        // All arrays are taken out before the chain starts, so later steps only pass them along.
        // userData feeds the user, subscription and preference steps. subscriptionData feeds the
        // sub-user, project and category steps, and projectData feeds the movements step.
        JSONObject userData = getJsonObject(response, "userData");
        JSONArray preferences = getJsonArray(userData, "preferences");
        JSONArray user = getJsonArray(userData, "user");
        JSONArray subscriptions = getJsonArray(userData, "subscriptions");
        JSONObject subscriptionData = getJsonObject(response, "subscriptionData");
        JSONArray subUser = getJsonArray(subscriptionData, "sub_user");
        JSONArray projects = getJsonArray(subscriptionData, "projects");
        JSONArray categories = getJsonArray(subscriptionData, "categories");
        final JSONArray movements = getJsonArray(getJsonObject(response, "projectData"), "movements");
        // Each step starts the next one once the database reports it is done
        db.syncUser(user, b -> syncAllSubscriptions(subscriptions, response, subUser, projects, categories,
                movements, preferences, finished, b));
    }

    private void syncAllSubscriptions(JSONArray subscriptions, JSONObject response, JSONArray subUser,
                                      JSONArray projects, JSONArray categories, JSONArray movements,
                                      JSONArray preferences, OnFinished finished, Boolean b) {
        // The full reply also goes to syncSubscription. The flag from syncUser is ignored, as is
        // the flag at every later step, so the chain moves on whatever each step reports.
        db.syncSubscription(subscriptions, response,
                result -> syncAllSubUsers(subUser, projects, categories, movements, preferences, finished, result));
    }

    private void syncAllSubUsers(JSONArray subUser, JSONArray projects, JSONArray categories, JSONArray movements,
                                 JSONArray preferences, OnFinished finished, Boolean b) {
        // This check runs only after syncSubscription has reported done. If the stored
        // subscription is marked finished, the remaining steps are skipped and the caller still
        // receives true.
        if (!validationFinish()) {
            db.syncSubUsers(subUser, false,
                    result -> syncAllProjects(projects, categories, movements, preferences, finished, result));
        } else {
            finished.onFinish(true);
        }
    }

    private void syncAllProjects(JSONArray projects, JSONArray categories, JSONArray movements,
                                 JSONArray preferences, OnFinished finished, Boolean b) {
        // In processProject, keepLocal goes into this same argument position of syncProjects; the
        // full sync always passes false there.
        db.syncProjects(projects, false,
                result -> syncAllCategories(categories, movements, preferences, finished, result));
    }

    private void syncAllCategories(JSONArray categories, JSONArray movements, JSONArray preferences,
                                   OnFinished finished, Boolean b) {
        db.syncCategories(categories, result -> syncAllMovements(movements, preferences, finished, result));
    }

    private void syncAllMovements(JSONArray movements, JSONArray preferences, OnFinished finished, Boolean b) {
        // Movements are stored with project 0 and flag false. Type 1 makes the handler continue
        // with syncAllPreferences via runSyncAllPreferences.
        db.syncMovements(movements, 0, false, new SyncFinishHandler(this, preferences, finished, 1));
    }

    private void syncAllPreferences(JSONArray preferences, OnFinished finished, Boolean b) {
        db.syncPreferences(preferences, result -> finishProcessAll(finished, result));
    }

    private static void finishProcessAll(OnFinished finished, Boolean b) {
        // Reports true whatever the preferences step returned, so a full sync that reaches the end
        // never reports failure.
        finished.onFinish(true);
    }

    private void processLogin(JSONObject response, Services.OnFinished finished) {
        Log.i(TAG, "processLogin()");
        JSONArray jsonArray;
        // This local variable shadows the owner field and holds the owner value from the login
        // reply.
        int owner = 0;
        try {
            owner = response.getInt("owner");
        } catch (JSONException e) {
            logError("JSON_SERVICES", e);
            // A reply with no owner value gets -1, which takes the sub-user login path like any
            // owner other than 1.
            owner = -1;
        }
        // For owner 1, the data array is stored as the user and finished goes straight to DB.
        // Otherwise DB handles the whole reply as a sub-user login.
        if (owner == 1) {
            jsonArray = getDataArray(response);
            db.syncUser(jsonArray, finished);
        } else {
            db.syncSubUserLogin(finished, response);
        }
    }

    /**
     * A shorter chain for the selected project: projects, then categories, then movements.
     * keepLocal reaches only syncProjects.
     */
    private void processProject(JSONObject response, boolean keepLocal, OnFinished finished) {
        logInfo("processProject()");
        JSONObject subscriptionData = getJsonObject(response, "subscriptionData");
        JSONArray projects = getJsonArray(subscriptionData, "projects");
        JSONArray categories = getJsonArray(subscriptionData, "categories");
        JSONArray movements = getJsonArray(getJsonObject(response, "projectData"), "movements");
        db.syncProjects(projects, keepLocal, b -> syncProjectCategories(categories, movements, finished, b));
    }

    private void syncProjectCategories(JSONArray categories, JSONArray movements, OnFinished finished, Boolean b) {
        // Type 0 routes the handler's finish to syncProjectMovements via runSyncProjectMovements,
        // with the array holding the movements.
        db.syncCategories(categories, new SyncFinishHandler(this, movements, finished, 0));
    }

    private void syncProjectMovements(JSONArray movements, OnFinished finished, Boolean b) {
        // Stores movements under the project selected at construction with flag true, where the
        // full sync uses 0 and false. Because finished is handed to DB directly, its result
        // reaches the caller unchanged.
        db.syncMovements(movements, fk_project, true, finished);
    }

    private boolean validationFinish() {
        logInfo("validationFinish()");
        DatabaseV2 db = new DatabaseV2(context);
        Cursor cursor = db.getCursorByPk(new Utilities(context).getFkSubscription(), "subscriptions", "pk_subscription");
        // True only when a subscription row with the stored fk_subscription exists and its finish
        // column equals 1; no row gives false. The method opens its own DatabaseV2 instead of
        // using the db field.
        return cursor.moveToFirst() && db.getInteger(cursor, "finish") == 1;
    }

    // Static entry points used by the listener classes

    public static void runSyncAllMovements(Sync sync, JSONArray movements, JSONArray preferences,
                                           Services.OnFinished finished, Boolean b) {
        sync.syncAllMovements(movements, preferences, finished, b);
    }

    public static void runGetAllFinished(Sync sync, Services.OnFinished finished, JSONObject response) {
        sync.getAllFinished(finished, response);
    }

    public static void runSyncProjectCategories(Sync sync, JSONArray categories, JSONArray movements,
                                                Services.OnFinished finished, Boolean b) {
        sync.syncProjectCategories(categories, movements, finished, b);
    }

    public static void runGetLoginFinished(Sync sync, Services.OnFinished finished, JSONObject response) {
        sync.getLoginFinished(finished, response);
    }

    public static void runSyncAllSubUsers(Sync sync, JSONArray subUser, JSONArray projects, JSONArray categories,
                                          JSONArray movements, JSONArray preferences,
                                          Services.OnFinished finished, Boolean b) {
        sync.syncAllSubUsers(subUser, projects, categories, movements, preferences, finished, b);
    }

    /**
     * SyncFinishHandler calls this for every type other than 0, and the array then holds the
     * preferences.
     */
    public static void runSyncAllPreferences(Sync sync, JSONArray array, Services.OnFinished finished, Boolean b) {
        sync.syncAllPreferences(array, finished, b);
    }

    public static void runSyncAllCategories(Sync sync, JSONArray categories, JSONArray movements,
                                            JSONArray preferences, Services.OnFinished finished, Boolean b) {
        sync.syncAllCategories(categories, movements, preferences, finished, b);
    }

    public static void runGetLoginError(Sync sync, Services.OnFinished finished, VolleyError error) {
        sync.getLoginError(finished, error);
    }

    public static void runSyncAllProjects(Sync sync, JSONArray projects, JSONArray categories, JSONArray movements,
                                          JSONArray preferences, Services.OnFinished finished, Boolean b) {
        sync.syncAllProjects(projects, categories, movements, preferences, finished, b);
    }

    public static void runGetAllError(Sync sync, Services.OnFinished finished, VolleyError error) {
        sync.getAllError(finished, error);
    }

    /**
     * SyncFinishHandler calls this for type 0, and the array then holds the movements.
     */
    public static void runSyncProjectMovements(Sync sync, JSONArray array, Services.OnFinished finished, Boolean b) {
        sync.syncProjectMovements(array, finished, b);
    }

    public static void runVerifyEmailFinished(Sync sync, verifyStatus status, JSONObject response) {
        sync.verifyEmailFinished(status, response);
    }

    /**
     * Static because finishProcessAll uses no instance state.
     */
    public static void runFinishProcessAll(Services.OnFinished finished, Boolean b) {
        finishProcessAll(finished, b);
    }

    public static void runVerifyEmailError(Sync sync, verifyStatus status, VolleyError error) {
        sync.verifyEmailError(status, error);
    }

    public static void runGetProjectFinished(Sync sync, boolean keepLocal, Services.OnFinished finished,
                                             JSONObject response) {
        sync.getProjectFinished(keepLocal, finished, response);
    }

    /**
     * Static because getProjectError only reports false and needs no instance.
     */
    public static void runGetProjectError(Services.OnFinished finished, VolleyError error) {
        getProjectError(finished, error);
    }

    /**
     * Callback for verifyEmail, which passes the integer server status on instead of a success
     * flag.
     */
    public interface verifyStatus {

        /**
         * @param response status returned by the server, 0 when the request could not be made
         */
        void onFinishVerify(int response);
    }

}
