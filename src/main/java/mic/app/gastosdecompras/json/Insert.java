/*
 * Sends new categories, projects, movements, preferences, users, sub users, subscriptions, device
 * details and password-recovery emails to a remote server as Volley JSON POST requests, and writes
 * the server's keys and dates back into the local DatabaseV2. Each public sender builds a
 * JSONObject body, checks the login, getFinish and connectivity values read once in the
 * constructor, and queues a request whose listener objects call back through the static on*
 * methods into the private handle* methods. Those handlers compare the reply's status with SUCCESS
 * (1) or NOT_FOUND_USER (666). They store the returned pk and server_date, start the
 * ProcessUserNotFound flow, or show a dialog. Most dialog paths check and set the shared
 * showDialog flag, so later failures on the same instance stay silent.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.NetworkState;
import mic.app.gastosdecompras.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Insert extends Services {

    /**
     * Connectivity, login state and getFinish are read here only once, so every later call on this
     * instance uses these snapshots; a caller that needs current values must build a new Insert.
     */
    public Insert(Context context) {
        this.context = context;
        utilities = new Utilities(context);
        functions = new Functions(context);
        getFinish = utilities.getFinish();
        // HurlStack takes UrlJson.serverUrl as its URL rewriter, so every queued request's URL
        // passes through that method before the connection opens, and the fixed URLs below may not
        // be the final targets.
        queue = Volley.newRequestQueue(context, new HurlStack(UrlJson::serverUrl));
        isOnline = new NetworkState(context).isOnline();
        customDialog = new CustomDialog(context);
        database = new DatabaseV2(context);
        isLogged = utilities.isLogged();
    }

    /**
     * Shared by all senders and handlers of this instance and never reset in this class. After one
     * dialog has been shown, later offline or server failures that check it log only.
     */
    private boolean showDialog = false;
    private final Context context;
    private final DatabaseV2 database;
    private final CustomDialog customDialog;
    private final Functions functions;
    private final RequestQueue queue;
    private final boolean isOnline;
    private Utilities utilities;
    /**
     * The guarded senders proceed only while this is 0; onUserFoundDone reads it again from a
     * fresh Utilities.
     */
    private int getFinish;
    private final boolean isLogged;
    private static final String TAG = "INSERT_JSON";
    /**
     * Compared with getStatus(response). It is also passed to insertSubscription as the stored
     * status and to the InsertCallback created in foundUser.
     */
    private static final int SUCCESS = 1;
    /**
     * A reply with this status makes the category, movement, project and sub user handlers call
     * foundUser instead of storing anything.
     */
    private static final int NOT_FOUND_USER = 666;

    /**
     * Builds the body for the forgot-password call. With pinCode 0 the subject text is the
     * lowercased password_recover string placed after the fixed contact address, and no "code"
     * field is sent. With pinCode 4821 the suffix is just the address followed by ": ", and
     * "code": 4821 is added.
     */
    private JSONObject getPasswordParams(String email, String password, int pinCode) {
        Log.i(TAG, "getPasswordParams()");
        JSONObject json = new JSONObject();
        try {
            String appName = context.getString(R.string.app_name);
            String messageSubject = "";
            if (pinCode == 0) {
                messageSubject = context
                        .getString(R.string.password_recover);
            }
            // The empty check also covers pinCode 0 when the password_recover string resolves to
            // empty; that case falls to the address-only suffix.
            if (!messageSubject.equals("")) {
                messageSubject = " support@company.example, " + messageSubject.toLowerCase() + ": ";
            } else {
                messageSubject = " support@company.example: ";
            }
            // Every colon is stripped from the body template before the suffix built above is
            // appended, so the only colon left is the one the suffix ends with.
            String message = context.getString(R.string.message_email_body)
                    .replace(":", "") + messageSubject;
            json.put("language", Locale.getDefault().getLanguage());
            if (pinCode != 0) {
                json.put("code", pinCode);
            }
            json.put("subjects", context.getString(R.string.password_recover));
            json.put("message", message);
            json.put("icon_name", "shopping_expenses");
            json.put("app_name", appName);
            json.put("title", context
                    .getString(R.string.password_recover));
            json.put("email", email);
            json.put("password", password);
        } catch (JSONException e) {
            logError("Failed to get json password: ", e);
        }
        return json;
    }

    /**
     * Maps "monthly_plan" to 1 and every other value to 0. plan must be non-null, because equals
     * is called on it. The result is sent as both "type" and "time".
     */
    private int getTimePlan(String plan) {
        int time = 0;
        if (plan.equals("monthly_plan")) {
            time = 1;
        }
        return time;
    }

    /**
     * Reads only the first element of the "preferences" array from the user insert reply; an empty
     * array stores nothing.
     */
    private void insertPreferences(JSONArray jsonArray) {
        logInfo("insertPreferences");
        try {
            if (jsonArray.length() > 0) {
                int pkPreference = getIntOfFirst(jsonArray, "pk_preference");
                String fkUserStr = getStringOfFirst(jsonArray, "fk_user");
                // The user key stays 0 when fk_user comes back as the text "null". A non-numeric
                // value throws in parseInt, the catch below logs it, and the preferences row is
                // not stored.
                int fkUser = 0;
                if (!fkUserStr.equals("null")) {
                    fkUser = Integer.parseInt(fkUserStr);
                }
                int symbolSide = getIntOfFirst(jsonArray, "symbol_side");
                int showSymbol = getIntOfFirst(jsonArray, "show_symbol");
                int showIsocode = getIntOfFirst(jsonArray, "show_isocode");
                int decimalFormat = getIntOfFirst(jsonArray, "decimal_format");
                int decimalNumber = getIntOfFirst(jsonArray, "decimal_number");
                int dateFormat = getIntOfFirst(jsonArray, "date_format");
                int timeFormat = getIntOfFirst(jsonArray, "time_format");
                String serverDate = getStringOfFirst(jsonArray, "server_date");
                database.insertPreferences(pkPreference, fkUser, 0, symbolSide, decimalFormat, showSymbol, showIsocode,
                        decimalNumber, dateFormat, timeFormat, serverDate);
            }
        } catch (Exception e) {
            // The catch covers any exception from the reads or the database insert, so a malformed
            // preferences block never prevents insertUser from reporting success.
            logError(TAG, e);
        }
    }

    /**
     * Stores only the first element of the data array. The fk_user argument is read from that same
     * element by the caller, and the status is always written as SUCCESS.
     */
    private void insertSubscription(int fkUser, JSONArray jsonArray) {
        Log.i(TAG, "insertSubscription() ");
        if (jsonArray.length() > 0) {
            int pkSubscription = getIntOfFirst(jsonArray, "pk_subscription");
            String subscriptionStart = getStringOfFirst(jsonArray, "subscription_start");
            String subscriptionFinish = getStringOfFirst(jsonArray, "subscription_finish");
            String token = getStringOfFirst(jsonArray, "token");
            String orderId = getStringOfFirst(jsonArray, "order_id");
            database.setDataServerSubscription(pkSubscription, fkUser, subscriptionStart, subscriptionFinish,
                    SUCCESS, false, token, orderId);
        }
    }

    /**
     * The data array has a fixed layout: index 0 holds an object with the "users" array and index
     * 1 holds one with "preferences". The user row is keyed by email with the server pk_user and
     * date, and onFinished is told true only after both parts are written.
     */
    private void insertUser(String email, JSONObject response, OnFinished onFinished) {
        logInfo("insertUser() insercion response ");
        JSONArray data = getDataArray(response);
        JSONObject resultObject = getJsonObjectAt(0, data);
        JSONArray jsonArray = getJsonArray(resultObject, "users");
        int pkUser = getIntOfFirst(jsonArray, "pk_user");
        String serverDate = getStringOfFirst(jsonArray, "server_date");
        database.setDataServerUser(pkUser, email, serverDate);
        resultObject = getJsonObjectAt(1, data);
        jsonArray = getJsonArray(resultObject, "preferences");
        insertPreferences(jsonArray);
        onFinished.onFinish(true);
    }

    /**
     * Delegates to ProcessUserNotFound, handing it an InsertCallback that carries this instance
     * and SUCCESS.
     */
    private void foundUser() {
        new ProcessUserNotFound(context).processInsertUser(new InsertCallback(this, SUCCESS));
    }

    /**
     * Builds a new Utilities so getFinish picks up whatever the user-not-found flow changed, then
     * confirms with a toast.
     */
    private void onUserFoundDone(Boolean done) {
        utilities = new Utilities(context);
        getFinish = utilities.getFinish();
        String message = context.getString(R.string.message_toast_01);
        showToast(context, message);
    }

    /**
     * On SUCCESS, fk_user is taken from the first data element and the rest of that element is
     * stored by insertSubscription before onFinished gets true. Any other status shows a dialog
     * prefixed "InsertSubscription " without checking showDialog.
     */
    private void handleSubscriptionResponse(OnFinished onFinished, JSONObject response) {
        if (getStatus(response) == SUCCESS) {
            JSONArray jsonArray = getDataArray(response);
            int fkUser = getIntOfFirst(jsonArray, "fk_user");
            insertSubscription(fkUser, jsonArray);
            onFinished.onFinish(true);
        } else {
            customDialog.createDialog(R.string.server_error,
                    "InsertSubscription " + getMessage(response),
                    R.layout.dialog_attention);
        }
    }

    private void handleSubscriptionError(VolleyError error) {
        String errorFrom = "InsertSubscription ";
        // Unlike the other error handlers, this one does not consult or set showDialog.
        SyncCallbacks.showErrorDialog(error, new StringBuilder(errorFrom), customDialog, R.string.server_error,
                R.layout.dialog_attention);
    }

    /**
     * On SUCCESS the local category named categoryName gets the server pk_category and
     * server_date. Statuses other than 1 and 666 are ignored here and show no dialog.
     */
    private void handleCategoriesResponse(String categoryName, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
        } else {
            if (getStatus(response) == SUCCESS) {
                JSONArray jsonArray = getDataArray(response);
                int pkCategory = getIntOfFirst(jsonArray, "pk_category");
                String serverDate = getStringOfFirst(jsonArray, "server_date");
                database.setDataServerCategory(pkCategory, serverDate, categoryName, 0);
            }
        }
    }

    /**
     * The error is logged every time, but the dialog appears only while showDialog is still false.
     */
    private void handleCategoriesError(VolleyError error) {
        String errorFrom = "";
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(errorFrom), customDialog, R.string.server_error,
                    R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
    }

    private static void handleDeviceResponse(JSONObject response) {
    }

    private void handleDeviceError(VolleyError error) {
        // Device errors are only logged; no dialog is shown and showDialog is not touched.
        logError(TAG, error);
    }

    /**
     * dateIdx is the value jsonInsertMovements built from the movement's date and hour. It is
     * passed back here so the local movement row can be matched and given the server key and date.
     */
    private void handleMovementsResponse(String dateIdx, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
        } else {
            if (getStatus(response) == SUCCESS) {
                JSONArray jsonArray = getDataArray(response);
                int pkMovement = getIntOfFirst(jsonArray, "pk_movement");
                String serverDate = getStringOfFirst(jsonArray, "server_date");
                database.setDataServerMovement(pkMovement, serverDate, dateIdx);
            } else {
                if (!showDialog) {
                    customDialog.createDialog(R.string.server_error,
                            getMessage(response),
                            R.layout.dialog_attention);
                    showDialog = true;
                }
            }
        }
    }

    /**
     * Uses the title_error string, while the category and subscription error paths use
     * server_error.
     */
    private void handleMovementsError(VolleyError error) {
        Log.e(TAG, "error: " + error);
        if (!showDialog) {
            String errorFrom = "";
            SyncCallbacks.showErrorDialog(error, new StringBuilder(errorFrom), customDialog, R.string.title_error,
                    R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
    }

    /**
     * Stores pk_preference and server_date through a separately created DatabaseV2 rather than the
     * shared field.
     */
    private void handlePreferencesResponse(JSONObject response) {
        if (getStatus(response) == SUCCESS) {
            JSONArray jsonArray = getDataArray(response);
            int pkPreference = getIntOfFirst(jsonArray, "pk_preference");
            String serverDate = getStringOfFirst(jsonArray, "server_date");
            new DatabaseV2(context).setDataServerPreferences(pkPreference, serverDate);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error,
                        getMessage(response),
                        R.layout.dialog_attention);
                showDialog = true;
            }
        }
    }

    private void handlePreferencesError(VolleyError error) {
        if (!showDialog) {
            String errorFrom = "";
            SyncCallbacks.showErrorDialog(error, new StringBuilder(errorFrom), customDialog, R.string.title_error,
                    R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
    }

    /**
     * Works like the movement handler, but the local project is matched by projectName.
     */
    private void handleProjectsResponse(String projectName, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
        } else {
            if (getStatus(response) == SUCCESS) {
                JSONArray jsonArray = getDataArray(response);
                int pkProject = getIntOfFirst(jsonArray, "pk_project");
                String serverDate = getStringOfFirst(jsonArray, "server_date");
                database.setDataServerProject(pkProject, serverDate, projectName);
            } else {
                if (!showDialog) {
                    customDialog.createDialog(R.string.server_error,
                            getMessage(response),
                            R.layout.dialog_attention);
                    showDialog = true;
                }
            }
        }
    }

    private void handleProjectsError(VolleyError error) {
        if (!showDialog) {
            String errorFrom = "";
            SyncCallbacks.showErrorDialog(error, new StringBuilder(errorFrom), customDialog, R.string.title_error,
                    R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
    }

    /**
     * email is the sub user email passed from jsonInsertSubUsers. On 666 onFinished gets false,
     * and the flow continues through foundUser.
     */
    private void handleSubUsersResponse(String email, OnFinished onFinished, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            onFinished.onFinish(false);
        } else {
            if (getStatus(response) == SUCCESS) {
                JSONArray jsonArray = getDataArray(response);
                int pkSubUser = getIntOfFirst(jsonArray, "pk_sub_user");
                String serverDate = getStringOfFirst(jsonArray, "server_date");
                // The sub user row is keyed by the same email that was sent in the request.
                database.setDataServerSubUser(pkSubUser, email, serverDate);
                onFinished.onFinish(true);
            } else {
                if (!showDialog) {
                    customDialog.createDialog(R.string.server_error,
                            getMessage(response),
                            R.layout.dialog_attention);
                    showDialog = true;
                }
                // Every branch ends with exactly one onFinished call, so the caller always hears
                // back even when the dialog is suppressed.
                onFinished.onFinish(false);
            }
        }
    }

    /**
     * Reports false on every transport error, whether or not a dialog was shown.
     */
    private void handleSubUsersError(OnFinished onFinished, VolleyError error) {
        if (!showDialog) {
            String errorFrom = "";
            SyncCallbacks.showErrorDialog(error, new StringBuilder(errorFrom), customDialog, R.string.title_error,
                    R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        onFinished.onFinish(false);
    }

    private void handleUsersResponse(String email, OnFinished onFinished, JSONObject response) {
        if (getStatus(response) == SUCCESS) {
            // insertUser sends onFinished true itself after storing the user and preferences.
            insertUser(email, response, onFinished);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error,
                        "InsertUsers " + getMessage(response),
                        R.layout.dialog_attention);
                showDialog = true;
                onFinished.onFinish(false);
            }
        }
    }

    private void handleUsersError(OnFinished onFinished, VolleyError error) {
        // Logs the error before the dialog check and always reports false to the caller
        // afterwards.
        logError(TAG, error);
        if (!showDialog) {
            String errorFrom = "InsertUsers ";
            SyncCallbacks.showErrorDialog(error, new StringBuilder(errorFrom), customDialog, R.string.server_error,
                    R.layout.dialog_attention);
            showDialog = true;
        }
        onFinished.onFinish(false);
    }

    /**
     * Any reply that Volley parses as JSON counts as success; its status field is not read.
     */
    private static void handleEmailCodeResponse(OnFinished onFinished, JSONObject response) {
        onFinished.onFinish(true);
    }

    /**
     * Any Volley error, including timeouts and HTTP errors, reports false.
     */
    private static void handleEmailCodeError(OnFinished onFinished, VolleyError error) {
        onFinished.onFinish(false);
    }

    /**
     * The request is sent only when the user is logged in and getFinish is 0. When offline, one
     * dialog is shown. In every other case the call does nothing.
     */
    public void jsonInsertCategories(String categoryName, String sign, int fkSubscription) {
        Log.i(TAG, "getDataServerCategory()");
        if (isLogged) {
            if (getFinish == 0) {
                if (!isOnline) {
                    if (!showDialog) {
                        customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                        showDialog = true;
                    }
                } else {
                    // All the inserts.php senders post to the same URL and differ in the "get"
                    // value they put in the body.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("category_name", categoryName);
                        params.put("sign", sign);
                        params.put("fk_subscription", fkSubscription);
                        params.put("get", "categories");
                    } catch (JSONException e) {
                        logError(TAG, e);
                    }
                    // InsertTextResponseHandler carries categoryName, so the reply can update the
                    // local row that has that name.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://api.company.example/release/JSON/inserts.php",
                            params, new InsertTextResponseHandler(this, categoryName, 0),
                            new InsertCallback(this, 5));
                    queue.add(jsonObjectRequest);
                }
            }
        }
    }

    /**
     * Unlike the other senders, this one checks only connectivity: it ignores login and getFinish,
     * and when offline it does nothing and shows no dialog.
     */
    public void jsonInsertDevice() {
        logInfo("jsonInsertDevice()");
        if (isOnline) {
            JSONObject params = new JSONObject();
            try {
                params.put("get", "device");
                params.put("name", "");
                params.put("model", Build.MODEL);
                params.put("phone_version", "ANDROID " + Build.VERSION.RELEASE);
                params.put("app_version", new CustomDialog(context).getVersion());
                Utilities utilities = new Utilities(context);
                // An owner is identified by fk_user and anyone else by fk_sub_user, so exactly one
                // of the two keys is sent.
                if (utilities.isOwner()) {
                    params.put("fk_user", utilities.getPkUser());
                } else {
                    params.put("fk_sub_user", utilities.getPkSubUser());
                }
            } catch (JSONException e) {
                logError(TAG, e);
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.company.example/release/JSON/inserts.php", params,
                    new SyncCallbacks(), new InsertCallback(this, 4));
            queue.add(jsonObjectRequest);
        }
    }

    public void jsonInsertMovements(double amount, String sign, String detail, String dateStr, String hourStr,
            int fkProject, int fkCategory, int fkUser, int fkSubUser) {
        Log.i(TAG, "jsonInsertMovements()");
        if (isLogged) {
            if (getFinish == 0) {
                if (!isOnline) {
                    if (!showDialog) {
                        customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                        showDialog = true;
                    }
                } else {
                    JSONObject params = new JSONObject();
                    // Every date field is derived from dateStr through Functions, so the server
                    // receives the day, week, fortnight, month and year already split out along
                    // with the raw date and hour.
                    int day = functions.getDayInteger(dateStr);
                    int month = functions.getMonthInteger(dateStr);
                    int year = functions.getYearInteger(dateStr);
                    // dateIdx combines date and hour. It is both sent to the server and carried by
                    // the response handler, which uses it to find the local movement again.
                    String dateIdx = functions.getDateIdx(dateStr, hourStr);
                    int week = functions.getWeekNumber(dateStr);
                    int fortnight = functions.getBiWeekInteger(dateStr);
                    try {
                        // The amount is sent as the string from functions.decimalFormat, not as a
                        // raw double.
                        params.put("amount", functions.decimalFormat(amount));
                        params.put("sign", sign);
                        params.put("detail", detail);
                        params.put("date_idx", dateIdx);
                        params.put("date", dateStr);
                        params.put("hour", hourStr);
                        params.put("day", day);
                        params.put("week", week);
                        params.put("fortnight", fortnight);
                        params.put("month", month);
                        params.put("year", year);
                        params.put("fk_project", fkProject);
                        params.put("fk_user", fkUser);
                        // fk_user is always sent, but fk_sub_user only when positive, so 0 means
                        // the movement belongs to no sub user.
                        if (fkSubUser > 0) {
                            params.put("fk_sub_user", fkSubUser);
                        }
                        params.put("fk_category", fkCategory);
                        params.put("get", "movements");
                    } catch (JSONException e) {
                        logError(TAG, e);
                    }
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://api.company.example/release/JSON/inserts.php",
                            params, new InsertTextResponseHandler(this, dateIdx, 1),
                            new InsertCallback(this, 6));
                    queue.add(jsonObjectRequest);
                }
            }
        }
    }

    public void jsonInsertPreferences(int fkUser, int fkSubUser, int symbolSide, int showSymbol, int showIsoCode,
                                      int decimalFormat, int decimalNumber, int dateFormat, int timeFormat) {
        logInfo("jsonInsertPreferencesSubUser()");
        if (isLogged) {
            if (getFinish == 0) {
                if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
            } else {
                JSONObject params = new JSONObject();
                try {
                    // Each key is added only when positive: with 0 for both, neither is sent; with
                    // positive values for both, both are sent.
                    if (fkUser > 0)
                        params.put("fk_user", fkUser);
                    if (fkSubUser > 0)
                        params.put("fk_sub_user", fkSubUser);
                    params.put("symbol_side", symbolSide);
                    params.put("show_symbol", showSymbol);
                    params.put("show_isocode", showIsoCode);
                    params.put("decimal_format", decimalFormat);
                    params.put("decimal_number", decimalNumber);
                    params.put("date_format", dateFormat);
                    params.put("time_format", timeFormat);
                    params.put("get", "preferences");
                } catch (JSONException e) {
                    logError(TAG, e);
                }
                // The success and error listeners are both InsertCallback instances that differ
                // only in their number.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://api.company.example/release/JSON/inserts.php",
                        params, new InsertCallback(this, 2), new InsertCallback(this, 3));
                queue.add(jsonObjectRequest);
            }
            }
        }
    }

    public void jsonInsertProjects(String projectName, double projectBalance, int fkSubscription) {
        Log.i(TAG, "jsonInsertProjects()");
        if (isLogged) {
            if (getFinish == 0) {
                if (!isOnline) {
                    if (!showDialog) {
                        showDialog = true;
                        customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    }
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("project_name", projectName);
                        // The initial balance goes through the same decimalFormat as movement
                        // amounts.
                        params.put("initial_balance", functions.decimalFormat(projectBalance));
                        params.put("fk_subscription", fkSubscription);
                        params.put("get", "projects");
                    } catch (JSONException e) {
                        logError(TAG, e);
                    }
                    // The project name travels with the response handler so handleProjectsResponse
                    // can match the local project.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://api.company.example/release/JSON/inserts.php",
                            params, new InsertTextResponseHandler(this, projectName, 2),
                            new InsertCallback(this, 7));
                    queue.add(jsonObjectRequest);
                }
            }
        }
    }

    /**
     * Unlike the other guarded senders, this one reports false to onFinished when offline or when
     * getFinish is not 0. When the user is not logged in it returns without calling onFinished.
     */
    public void jsonInsertSubUsers(String email, String password, int columnAdd, int columnUpdate,
            int columnDelete, int fkSubscription, int fkCurrency, OnFinished onFinished) {
        Log.i(TAG, "jsonInsertUsers()");
        if (isLogged) {
            if (getFinish == 0) {
                if (!isOnline) {
                    if (!showDialog) {
                        customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                        showDialog = true;
                    }
                    onFinished.onFinish(false);
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("email", email);
                        params.put("password", password);
                        params.put("name", "");
                        params.put("column_add", columnAdd);
                        params.put("column_update", columnUpdate);
                        params.put("column_delete", columnDelete);
                        params.put("fk_subscription", fkSubscription);
                        params.put("fk_currency", fkCurrency);
                        params.put("get", "sub_user");
                    } catch (JSONException e) {
                        // The same JSONException is both recorded in Crashlytics and logged.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        logError(TAG, e);
                    }
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://api.company.example/release/JSON/inserts.php",
                            params, new InsertJsonHandler(this, email, onFinished, 1),
                            new InsertResponseHandler(this, onFinished, 2));
                    queue.add(jsonObjectRequest);
                }
            } else
                onFinished.onFinish(false);
        }
    }

    /**
     * Has no login, getFinish or connectivity check: the request is always queued. The user key is
     * looked up in the local users table by the stored email, which is read only when
     * responseMessage is non-empty.
     */
    public void jsonInsertSubscription(String subscriptionPlan, String responseMessage, String orderId, String token,
            OnFinished onFinished) {
        Log.i(TAG, "jsonInsertSubscription()");
        String emailUsers = "";
        if (!responseMessage.equals("")) {
            emailUsers = utilities.getEmail();
        }
        JSONObject params = new JSONObject();
        String query;
        Cursor cursor;
        int pkUser = 0;
        int timePlan = getTimePlan(subscriptionPlan);
        // Quotes are doubled so the email cannot break out of the SQL literal
        query = "SELECT * FROM users WHERE email='" + emailUsers.replace("'", "''") + "'";
        cursor = database.getCursor(query);
        // pkUser stays 0 when no local row matches, and fk_user is then sent as 0.
        if (cursor.moveToFirst()) {
            pkUser = database.getInteger(cursor, "pk_user");
        }
        try {
            params.put("fk_user", pkUser);
            params.put("token", token);
            params.put("order_id", orderId);
            params.put("type", timePlan);
            // The same plan value goes in both "type" and "time": 1 for "monthly_plan", otherwise
            // 0.
            params.put("time", timePlan);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        Log.i(TAG, "jsonInsertSubscription: " + params
                + " url https://api.company.example/release/JSON/insert_subscription.php");
        // This sender posts to insert_subscription.php rather than inserts.php, and its reply goes
        // to handleSubscriptionResponse.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.company.example/release/JSON/insert_subscription.php",
                params, new InsertResponseHandler(this, onFinished, 0), new InsertCallback(this, 0));
        queue.add(jsonObjectRequest);
    }

    /**
     * Insert user in the database.
     *
     * @param email           email.
     * @param name            user name
     * @param password        user password.
     * @param license         license
     * @param countryCode     Isocode
     * @param cityName        City name.
     * @param fkCurrency      Currency id.
     */
    public void jsonInsertUsers(String email, String name, String password, String license,
            String countryCode, String cityName, int fkCurrency, OnFinished onFinished) {
        Log.i(TAG, "jsonInsertUsers() JSON");
        // Only connectivity is checked here, not login or getFinish.
        if (!isOnline) {
            if (!showDialog) {
                customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                showDialog = true;
                onFinished.onFinish(false);
            }
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("email", email);
                params.put("name", name);
                params.put("password", password);
                params.put("license", license);
                params.put("country_code", countryCode);
                params.put("city", cityName);
                params.put("fk_currency", fkCurrency);
                params.put("get", "users");
            } catch (JSONException e) {
                logError(TAG, e);
            }
            // InsertJsonHandler carries the email so insertUser can store the new account under
            // it, and onFinished reaches both the success and error paths.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.company.example/release/JSON/inserts.php", params,
                    new InsertJsonHandler(this, email, onFinished, 0),
                    new InsertResponseHandler(this, onFinished, 1));
            queue.add(jsonObjectRequest);
        }
    }

    public void sendEmailCode(String email, int pinCode, String password,
                              OnFinished onFinished) {
        logInfo("sendEmailCode()");
        // When offline the dialog is shown even if showDialog is already true, and the flag is
        // then set.
        if (!isOnline) {
            customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
            showDialog = true;
        } else {
            // The body comes from getPasswordParams, so pinCode decides whether a "code" field and
            // the recovery subject are included.
            JSONObject params = getPasswordParams(email, password, pinCode);
            // This request goes to a different host and API, and its two ResultDispatcher
            // listeners receive only onFinished, not this instance.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.company.example/api-db/dbAPI.php?apicall=forgot_password", params,
                    new ResultDispatcher(onFinished, 2), new ResultDispatcher(onFinished, 3));
            queue.add(jsonObjectRequest);
        }
    }

    // Entry points used by the callback classes to reach the private handlers above

    public static void onSubscriptionError(Insert insert, VolleyError error) {
        insert.handleSubscriptionError(error);
    }

    public static void onPreferencesResponse(Insert insert, JSONObject response) {
        insert.handlePreferencesResponse(response);
    }

    /**
     * Static because the device response handler uses no instance state.
     */
    public static void onDeviceResponse(JSONObject response) {
        handleDeviceResponse(response);
    }

    public static void onMovementsError(Insert insert, VolleyError error) {
        insert.handleMovementsError(error);
    }

    public static void onMovementsResponse(Insert insert, String dateIdx, JSONObject response) {
        insert.handleMovementsResponse(dateIdx, response);
    }

    public static void onUsersError(Insert insert, OnFinished onFinished, VolleyError error) {
        insert.handleUsersError(onFinished, error);
    }

    public static void onPreferencesError(Insert insert, VolleyError error) {
        insert.handlePreferencesError(error);
    }

    public static void onCategoriesResponse(Insert insert, String categoryName, JSONObject response) {
        insert.handleCategoriesResponse(categoryName, response);
    }

    /**
     * The email-code entry points take no Insert, since their handlers only pass a boolean to
     * onFinished.
     */
    public static void onEmailCodeError(OnFinished onFinished, VolleyError error) {
        handleEmailCodeError(onFinished, error);
    }

    public static void onSubscriptionResponse(Insert insert, OnFinished onFinished, JSONObject response) {
        insert.handleSubscriptionResponse(onFinished, response);
    }

    public static void onCategoriesError(Insert insert, VolleyError error) {
        insert.handleCategoriesError(error);
    }

    public static void onSubUsersResponse(Insert insert, String email, OnFinished onFinished, JSONObject response) {
        insert.handleSubUsersResponse(email, onFinished, response);
    }

    public static void onUsersResponse(Insert insert, String email, OnFinished onFinished, JSONObject response) {
        insert.handleUsersResponse(email, onFinished, response);
    }

    public static void onSubUsersError(Insert insert, OnFinished onFinished, VolleyError error) {
        insert.handleSubUsersError(onFinished, error);
    }

    public static void onEmailCodeResponse(OnFinished onFinished, JSONObject response) {
        handleEmailCodeResponse(onFinished, response);
    }

    /**
     * The Insert passed here is the instance whose getFinish is read again before the toast.
     */
    public static void onUserFound(Insert insert, Boolean done) {
        insert.onUserFoundDone(done);
    }

    public static void onProjectsResponse(Insert insert, String projectName, JSONObject response) {
        insert.handleProjectsResponse(projectName, response);
    }

    public static void onProjectsError(Insert insert, VolleyError error) {
        insert.handleProjectsError(error);
    }

    /**
     * Forwards only to logging; a device error never changes showDialog or shows a dialog.
     */
    public static void onDeviceError(Insert insert, VolleyError error) {
        insert.handleDeviceError(error);
    }
}
