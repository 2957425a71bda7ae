/*
 * Sends local edits to a sync server as Volley JSON POST requests and writes each outcome back
 * into the local DatabaseV2. The edits covered are the user's currency, categories, movements,
 * preferences, projects, sub-users, user name, email and password. Most public methods follow the
 * same path: check login and getFinish, and when offline record ERROR locally and raise a
 * no-connection dialog. Otherwise they build a JSON body whose "get" field names the target, queue
 * the request, and leave the rest to a paired response or error handler. On SUCCESS most handlers
 * store the server_date from the first data element and record TRUE; on NOT_FOUND_USER they start
 * ProcessUserNotFound instead. Login, subscription and connectivity are read once in the
 * constructor, and the showDialog flag is shared by all calls, so one instance raises at most one
 * dialog.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.database.Cursor;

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

import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection ALL*/
public class Update extends Services {
    private static final String TAG = "UPDATE_JSON";
    /**
     * getFinish must equal 0 for any request to go out; the same value is passed as the local flag
     * after a confirmed server save.
     */
    private static final int TRUE = 0;
    /**
     * Status the server reports when it does not know the user. Every response handler below tests
     * it before SUCCESS and hands off to foundUser without touching the local row.
     */
    private static final int NOT_FOUND_USER = 666;
    /**
     * Matched against getStatus(response); anything else sends a handler down its failure branch.
     */
    private static final int SUCCESS = 1;
    /**
     * Flag recorded locally whenever a change could not be confirmed by the server: offline, a
     * failed body build, a rejected status or a network error.
     */
    private static final int ERROR = 1;
    /**
     * Every request in this class posts to this one endpoint; the kinds of update are told apart
     * only by the "get" and, for users and preferences, the "option" fields of the body.
     */
    private static final String JSON_UPDATE_URL = "https://sync.example/release/JSON/update.php";
    
    private final Context context;
    private final RequestQueue queue;
    /**
     * Read once in the constructor, so a login change after construction is not seen by this
     * instance.
     */
    private final boolean isLogged;
    /**
     * Connectivity snapshot taken at construction and never refreshed; an instance created offline
     * keeps taking the offline branch.
     */
    private final boolean isOnline;
    private final CustomDialog customDialog;
    private final Functions functions;
    private DatabaseV2 database;
    private Utilities utilities;
    /**
     * Subscription state from Utilities; compared with TRUE before each request. It is only
     * refreshed by userFoundResponse after the not-found-user recovery.
     */
    private int getFinish;
    /**
     * Once set to true nothing in this class resets it, so only the first problem seen by this
     * instance produces a dialog and later ones are logged or recorded silently.
     */
    private boolean showDialog = false;

    public Update(Context context) {
        logInfo("Update()");
        this.context = context;
        functions = new Functions(context);
        // HurlStack takes UrlJson::serverUrl as its URL rewriter, so every request URL passes
        // through it before the connection is opened.
        queue = Volley.newRequestQueue(context, new HurlStack(UrlJson::serverUrl));
        database = new DatabaseV2(context);
        utilities = new Utilities(context);
        // Same snapshot pattern as isLogged and isOnline: the values are copied into fields and
        // reused by every later call.
        getFinish = utilities.getFinish();
        isLogged = utilities.isLogged();
        NetworkState networkState = new NetworkState(context);
        isOnline = networkState.isOnline();
        customDialog = new CustomDialog(context);
    }

    /**
     * The found argument is ignored. A fresh Utilities is built so getFinish picks up whatever the
     * recovery changed, then a fixed toast is shown.
     */
    void userFoundResponse(Boolean found) {
        utilities = new Utilities(context);
        getFinish = utilities.getFinish();
        String message = context.getString(R.string.message_toast_01);
        showToast(context, message);
    }

    /**
     * Recovery path for a NOT_FOUND_USER status: asks ProcessUserNotFound to insert the user and
     * routes its completion to userFoundResponse.
     */
    private void foundUser() {
        new ProcessUserNotFound(context).processInsertUser(new Services.OnFinished() {
            @Override
            public void onFinish(Boolean found) {
                userFoundResponse(found);
            }
        });
    }

    /**
     * Guards run in a fixed order: logged-out does nothing, an unfinished subscription returns
     * silently, and offline records ERROR on the users row before returning; only then is a
     * request queued.
     */
    public void jsonChangeCurrency(int pk_user, int fk_currency) {
        logInfo("jsonChangeCurrency()");
        if (isLogged) {
            if (getFinish != TRUE) {
                return;
            }
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                // Only the users row is flagged here, although a successful response also updates
                // the sub_users row for the subscription.
                SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", ERROR);
                return;
            }
            JSONObject jsonBody = new JSONObject();
            // Read once and captured by the listener, so the response updates the same sub_users
            // row whose key was sent, even if Utilities changes meanwhile.
            int fkSubscription = new Utilities(context).getFkSubscription();

            try {
                jsonBody.put("get", "users");
                jsonBody.put("option", "currency");
                jsonBody.put("pk", pk_user);
                jsonBody.put("fk_subscription", fkSubscription);
                jsonBody.put("fk_currency", fk_currency);
                // "pk" is the row being changed (the pk_user argument), while "pk_user" is the
                // logged-in account from Utilities; both are sent and need not be equal.
                jsonBody.put("pk_user", utilities.getPkUser());
            } catch (JSONException e) {
                logError(TAG, e);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    JSON_UPDATE_URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            currencyResponse(pk_user, fk_currency, fkSubscription, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    currencyError(pk_user, error);
                }
            });
            // The request runs asynchronously; this method returns before currencyResponse or
            // currencyError is called.
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * On SUCCESS the currency and server_date are applied to both the users row keyed by pk_user
     * and the sub_users rows keyed by fkSubscription, and both are flagged TRUE. Any other status
     * flags both ERROR.
     */
    void currencyResponse(int pk_user, int fk_currency, int fkSubscription, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            // server_date is taken from the first element of the response's data array; all
            // success handlers in this class read it the same way.
            String serverDate = getStringOfFirst(getDataArray(response), "server_date");
            database.setDataServerCurrencies(pk_user, "users ", serverDate, fk_currency, "pk_user");
            database.setDataServerCurrencies(fkSubscription, "sub_users ", serverDate, fk_currency, "fk_subscription");

            SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", TRUE);
            SyncCallbacks.updateLocalValue("fk_subscription = ", fkSubscription, database, "sub_users", TRUE);
        } else {
            // The server's own message is passed as the dialog detail so the user sees why the
            // save was rejected.
            if (!showDialog) {
                String message = getMessage(response);
                customDialog.createDialog(R.string.message_server_save_error, message, R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", ERROR);
            SyncCallbacks.updateLocalValue("fk_subscription = ", fkSubscription, database, "sub_users", ERROR);
        }
    }

    /**
     * Network or HTTP failure path; only the users row is flagged ERROR here, unlike the
     * rejected-status branch above which also flags sub_users.
     */
    void currencyError(int pk_user, VolleyError error) {
        if (!showDialog) {
            // An empty StringBuilder is passed as the extra text, leaving the dialog content to
            // showErrorDialog and the VolleyError.
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", ERROR);
    }

    /**
     * Sends a renamed category: the body carries the row key "pk", the new "category_name" and
     * "get" = "categories".
     */
    public void jsonUpdateCategories(int pk, String category) {
        logInfo("jsonUpdateCategories()");
        if (isLogged) {
            if (getFinish != TRUE) {
                return;
            }
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_category = ", pk, database, "categories", ERROR);
                return;
            }

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("pk", pk);
                jsonBody.put("category_name", category);
                jsonBody.put("get", "categories");
                jsonBody.put("pk_user", utilities.getPkUser());
            } catch (JSONException e) {
                logError(TAG, e);
                // A failed body build flags the category ERROR, but execution continues to the
                // request below with whatever fields were put.
                SyncCallbacks.updateLocalValue("pk_category = ", pk, database, "categories", ERROR);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    JSON_UPDATE_URL, jsonBody,
                    response -> categoriesResponse(pk, response), error -> categoriesError(pk, error));
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * SUCCESS flags the category TRUE and then stores server_date on the categories row keyed by
     * pk_category.
     */
    void categoriesResponse(int pk, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            SyncCallbacks.updateLocalValue("pk_category = ", pk, database, "categories", TRUE);

            String serverDate = getStringOfFirst(getDataArray(response), "server_date");
            database.updateServerDate("categories", "pk_category", serverDate, pk);
        } else {
            if (!showDialog) {
                String message = getMessage(response);
                customDialog.createDialog(R.string.message_server_save_error, message, R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_category = ", pk, database, "categories", ERROR);
        }
    }

    /**
     * Same recovery as the other error handlers: one dialog at most, a log entry, and ERROR on the
     * categories row.
     */
    void categoriesError(int pk, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_category = ", pk, database, "categories", ERROR);
    }

    /**
     * Pushes an edited movement. The amount goes out as text produced by functions.decimalFormat,
     * and the calendar fields are derived from the date argument.
     */
    public void jsonUpdateMovements(int pk, double amount, String detail, String date_idx, String date,
                                    String hour, int fkCategory) {
        logInfo("jsonUpdateMovements()");
        if (isLogged) {
            if (getFinish != TRUE) {
                return;
            }
            if (!isOnline) {
                // Unlike the other methods, the ERROR flag is recorded before the offline dialog
                // is raised.
                SyncCallbacks.updateLocalValue("pk_movement = ", pk, database, "movements", ERROR);
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                return;
            }

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("pk", pk);

                String sAmount = functions.decimalFormat(amount);
                jsonBody.put("amount", sAmount);
                jsonBody.put("detail", detail);
                jsonBody.put("date_idx", date_idx);
                jsonBody.put("date", date);
                jsonBody.put("hour", hour);

                // Day, month, week, fortnight and year are all computed from the same date string,
                // so they stay consistent with the "date" field sent beside them.
                int day = functions.getDayInteger(date);
                int month = functions.getMonthInteger(date);
                int week = functions.getWeekNumber(date);
                int fortnight = functions.getBiWeekInteger(date);
                int year = functions.getYearInteger(date);

                jsonBody.put("day", day);
                jsonBody.put("week", week);
                jsonBody.put("fortnight", fortnight);
                jsonBody.put("month", month);
                jsonBody.put("year", year);

                jsonBody.put("fk_category", fkCategory);
                jsonBody.put("get", "movements");
                jsonBody.put("pk_user", utilities.getPkUser());
            } catch (JSONException e) {
                logError(TAG, e);
                SyncCallbacks.updateLocalValue("pk_movement = ", pk, database, "movements", ERROR);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    JSON_UPDATE_URL, jsonBody, response -> movementsResponse(pk, response), error -> movementsError(pk, error));
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * SUCCESS stores server_date on the movements row and then flags it TRUE; other statuses show
     * the server message once and flag ERROR.
     */
    void movementsResponse(int pk, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            String serverDate = getStringOfFirst(getDataArray(response), "server_date");
            database.updateServerDate("movements", "pk_movement", serverDate, pk);
            SyncCallbacks.updateLocalValue("pk_movement =", pk, database, "movements", TRUE);
        } else {
            if (!showDialog) {
                String message = getMessage(response);
                customDialog.createDialog(R.string.message_server_save_error, message, R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_movement = ", pk, database, "movements", ERROR);
        }
    }

    /**
     * Error path for movements; mirrors categoriesError with the movements table and key.
     */
    void movementsError(int pk, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_movement = ", pk, database, "movements", ERROR);
    }

    /**
     * The only method that tells the user why nothing was sent when the subscription check fails:
     * it raises subscription_finish_validation instead of returning silently.
     */
    public void jsonUpdatePreferencesCurrency(int pk_preference, int symbol_side, int show_symbol,
                                              int show_isocode, int decimal_format, int decimal_number) {
        logInfo("jsonUpdatePreferencesCurrency()");
        // Created before the login check; when isLogged is false it is simply discarded.
        JSONObject jsonBody = new JSONObject();
        if (isLogged) {
            if (getFinish != TRUE) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.subscription_finish_validation, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                return;
            }
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                // Offline flags the preferences row ERROR, keyed by pk_preference.
                SyncCallbacks.updateLocalValue("pk_preference = ", pk_preference, database, "preferences", ERROR);
                return;
            }

            try {
                jsonBody.put("get", "preferences");
                jsonBody.put("option", "currency");
                jsonBody.put("pk", pk_preference);
                jsonBody.put("symbol_side", symbol_side);
                jsonBody.put("show_symbol", show_symbol);
                jsonBody.put("show_isocode", show_isocode);
                jsonBody.put("decimal_format", decimal_format);
                jsonBody.put("decimal_number", decimal_number);
                jsonBody.put("pk_user", utilities.getPkUser());
            } catch (JSONException e) {
                logError(TAG, e);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    JSON_UPDATE_URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (getStatus(response) == NOT_FOUND_USER) {
                                foundUser();
                                return;
                            }
                            if (getStatus(response) == SUCCESS) {
                                // pk_preference is an int, so concatenating it into the query
                                // needs no quoting or escaping.
                                String sql = "SELECT * FROM preferences WHERE pk_preference = " + pk_preference;
                                Cursor cursor = database.getCursor(sql);
                                // Positions the cursor on the single matching preferences row
                                // before the getInteger reads below.
                                cursor.moveToFirst();
                                // The owner keys and the date and time formats are read from the
                                // local row so insertPreferences can rewrite the row with them
                                // unchanged while applying the new currency settings.
                                int fk_user = database.getInteger(cursor, "fk_user");
                                int fk_sub_user = database.getInteger(cursor, "fk_sub_user");
                                int dateFormat = database.getInteger(cursor, "date_format");
                                int timeFormat = database.getInteger(cursor, "time_format");
                                // Closed before insertPreferences so the read cursor is not held
                                // open during the write.
                                cursor.close();
                                // This holds the server_date value from the first element of
                                // the response data, the same field the other handlers store.
                                String serverDate = getStringOfFirst(getDataArray(response), "server_date");

                                // Writes the whole preferences row back: local owner and date/time
                                // values, the currency arguments captured from the call, and the
                                // fresh server_date.
                                database.insertPreferences(pk_preference, fk_user, fk_sub_user, symbol_side,
                                        decimal_format, show_symbol, show_isocode, decimal_number, dateFormat, timeFormat, serverDate);
                            } else {
                                if (!showDialog) {
                                    String message = getMessage(response);
                                    // This branch uses R.string.server_error as the title, whereas
                                    // the other rejected-status dialogs in this class use
                                    // message_server_save_error.
                                    customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
                                    showDialog = true;
                                }
                            }
                        }
                    }, error -> preferencesCurrencyError(error));
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * Sends the date and time format with "option" = "date"; the reply is handled by
     * preferencesDateResponse with the same values captured.
     */
    public void jsonUpdatePreferencesDate(int pk, int dateFormat, int timeFormat) {
        logInfo("jsonUpdatePreferencesDate()");
        if (isLogged) {
            if (getFinish != TRUE) {
                return;
            }
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_preference = ", pk, database, "preferences", ERROR);
                return;
            }

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("get", "preferences");
                jsonBody.put("option", "date");
                jsonBody.put("pk", pk);
                jsonBody.put("date_format", dateFormat);
                jsonBody.put("time_format", timeFormat);
                jsonBody.put("pk_user", utilities.getPkUser());
            } catch (JSONException e) {
                logError(TAG, e);
                SyncCallbacks.updateLocalValue("pk_preference = ", pk, database, "preferences", ERROR);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, JSON_UPDATE_URL,
                    jsonBody, response -> preferencesDateResponse(pk, dateFormat, timeFormat, response),
                    error -> preferencesDateError(pk, error));
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * Shows the shared error dialog at most once and logs; takes no key, so no local row is
     * flagged.
     */
    void preferencesCurrencyError(VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
    }

    /**
     * SUCCESS writes dateFormat, timeFormat and server_date into the preferences row through
     * setPreferencesDate and then flags it TRUE.
     */
    void preferencesDateResponse(int pk_preference, int dateFormat, int timeFormat, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            String serverDate = getStringOfFirst(getDataArray(response), "server_date");
            database.setPreferencesDate(pk_preference, dateFormat, timeFormat, serverDate);
            SyncCallbacks.updateLocalValue("pk_preference = ", pk_preference, database, "preferences", TRUE);
        } else {
            if (!showDialog) {
                String message = getMessage(response);
                customDialog.createDialog(R.string.message_server_save_error, message, R.layout.dialog_attention);
                showDialog = true;
            }
        }
    }

    /**
     * Transport failure for the date preferences: dialog once, log, and ERROR on the preferences
     * row.
     */
    void preferencesDateError(int pk_preference, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_preference = ", pk_preference, database, "preferences", ERROR);
    }

    /**
     * Sends a project's name and initial balance, the balance formatted to text by
     * functions.decimalFormat like the movement amount.
     */
    public void jsonUpdateProjects(int pk_project, String project_name, double initial_balance) {
        logInfo("jsonUpdateProjects()");
        if (isLogged) {
            if (getFinish != TRUE) {
                return;
            }
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_project = ", pk_project, database, "projects", ERROR);
                return;
            }

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("pk", pk_project);
                jsonBody.put("project_name", project_name);

                String sInitialBalance = functions.decimalFormat(initial_balance);
                jsonBody.put("initial_balance", sInitialBalance);

                jsonBody.put("get", "projects");
                jsonBody.put("pk_user", utilities.getPkUser());
            } catch (JSONException e) {
                logError(TAG, e);
                SyncCallbacks.updateLocalValue("pk_project = ", pk_project, database, "projects", ERROR);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    JSON_UPDATE_URL, jsonBody, response -> projectsResponse(pk_project, response),
                    error -> projectsError(pk_project, error));
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * SUCCESS stores server_date on the projects row and flags it TRUE; other statuses flag ERROR
     * after an optional dialog.
     */
    void projectsResponse(int pk, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            String serverDate = getStringOfFirst(getDataArray(response), "server_date");
            database.updateServerDate("projects", "pk_project", serverDate, pk);
            SyncCallbacks.updateLocalValue("pk_project = ", pk, database, "projects", TRUE);
        } else {
            if (!showDialog) {
                String message = getMessage(response);
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null to createDialog.
                customDialog.createDialog(R.string.message_server_save_error, "" + message, R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_project = ", pk, database, "projects", ERROR);
        }
    }

    /**
     * Error path for projects, keyed by pk_project.
     */
    void projectsError(int pk_project, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_project = ", pk_project, database, "projects", ERROR);
    }

    /**
     * Sends a sub-user's email, password and the three permission values column_add, column_update
     * and column_delete, with "get" = "sub_user".
     */
    public void jsonUpdateSubUsers(int pk, String email, String password, int columnAdd,
                                   int columnUpdate, int columnDelete) {
        logInfo("jsonUpdateSubUsers()");
        if (isLogged) {
            if (getFinish != TRUE) {
                return;
            }
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_sub_user = ", pk, database, "sub_users", ERROR);
                return;
            }

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("pk", pk);
                jsonBody.put("email", email);

                jsonBody.put("column_add", columnAdd);
                jsonBody.put("column_update", columnUpdate);
                jsonBody.put("column_delete", columnDelete);

                jsonBody.put("password", password);
                jsonBody.put("get", "sub_user");
                jsonBody.put("pk_user", utilities.getPkUser());
            } catch (JSONException e) {
                logError(TAG, e);
                SyncCallbacks.updateLocalValue("pk_sub_user = ", pk, database, "sub_users", ERROR);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, JSON_UPDATE_URL, jsonBody,
                    response -> subUsersResponse(pk, response), error -> subUsersError(pk, error));
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * SUCCESS stores server_date on the sub_users row keyed by pk_sub_user and flags it TRUE;
     * otherwise the row is flagged ERROR.
     */
    void subUsersResponse(int pk, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            String serverDate = getStringOfFirst(getDataArray(response), "server_date");
            database.updateServerDate("sub_users", "pk_sub_user", serverDate, pk);
            SyncCallbacks.updateLocalValue("pk_sub_user = ", pk, database, "sub_users", TRUE);
        } else {
            if (!showDialog) {
                String message = getMessage(response);
                customDialog.createDialog(R.string.message_server_save_error, message, R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_sub_user = ", pk, database, "sub_users", ERROR);
        }
    }

    /**
     * Error path for sub-users; same pattern as the other error handlers.
     */
    void subUsersError(int pk_sub_user, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_sub_user = ", pk_sub_user, database, "sub_users", ERROR);
    }

    /**
     * The value argument carries either the new email or the new password, depending on option;
     * getParamsUpdateEmail chooses which body to build.
     */
    public void jsonUpdateUserName(int pk_user, String name, String value, String option) {
        logInfo("jsonUpdateUserName()");
        if (isLogged) {
            if (getFinish != TRUE) {
                return;
            }
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", ERROR);
                return;
            }

            // The option is captured by the response handler so it knows whether to show the
            // server's confirmation toast.
            JSONObject jsonBody = getParamsUpdateEmail(option, pk_user, name, value);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, JSON_UPDATE_URL,
                    jsonBody, response -> userNameResponse(option, pk_user, response),
                    error -> userNameError(pk_user, error));
            queue.add(jsonObjectRequest);
        }
    }

    // "email" updates name and email; any other option updates the password
    private JSONObject getParamsUpdateEmail(String option, int pk_user, String name, String value) {
        JSONObject jsonBody = new JSONObject();
        // option.equals is called directly, so option must not be null.
        if (option.equals("email")) {
            try {
                // The key is sent as a string; for example pk_user 42 is sent as "42", unlike the
                // numeric "pk" in the other bodies.
                jsonBody.put("pk", "" + pk_user);
                jsonBody.put("pk_user", utilities.getPkUser());
                jsonBody.put("name", name);
                jsonBody.put("email", value);
                jsonBody.put("option", option);
                jsonBody.put("get", "users");
            } catch (JSONException e1) {
                logError(TAG, e1);
            }
        } else {
            try {
                jsonBody.put("pk", "" + pk_user);

                jsonBody.put("password", value);
                jsonBody.put("pk_user", utilities.getPkUser());
                jsonBody.put("get", "users");
                jsonBody.put("option", option);
            } catch (JSONException e1) {
                logError(TAG, e1);
            }
        }
        return jsonBody;
    }

    /**
     * Both options store server_date on the users row and flag it TRUE on SUCCESS; only the email
     * option also toasts the server's message.
     */
    private void userNameResponse(String option, int pk_user, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            if (option.equals("email")) {
                String serverDate = getStringOfFirst(getDataArray(response), "server_date");
                database.updateServerDate("users", "pk_user", serverDate, pk_user);
                String message = getMessage(response);
                showToast(context, message);
            } else {
                String serverDate = getStringOfFirst(getDataArray(response), "server_date");
                database.updateServerDate("users", "pk_user", serverDate, pk_user);
            }
            SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", TRUE);
        } else {
            if (!showDialog) {
                String message = getMessage(response);
                customDialog.createDialog(R.string.message_server_save_error, message, R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", ERROR);
        }
    }

    /**
     * Transport failure for user name, email or password changes: dialog once, log, and ERROR on
     * the users row.
     */
    void userNameError(int pk_user, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_user = ", pk_user, database, "users", ERROR);
    }

    /**
     * Unlike the other public methods this one does not check isLogged, and it reports through
     * onFinished. The getFinish failure reports false straight away.
     */
    public void jsonUpdatePassword(String email, String password, OnFinished onFinished) {
        logInfo("jsonUpdatePassword");
        if (getFinish != TRUE) {
            onFinished.onFinish(false);
            return;
        }
        if (!isOnline) {
            if (!showDialog) {
                customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
                showDialog = true;
            }
            // Rows are selected by email inside a quoted SQL literal. Single quotes are doubled,
            // so it's becomes 'it''s', and String.valueOf turns a null email into the text null.
            database.localUpdate("users", ERROR, "email = '" + String.valueOf(email).replace("'", "''") + "'");
            return;
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("get", "password");
            jsonBody.put("email", email);
            jsonBody.put("password", password);
            jsonBody.put("pk_user", utilities.getPkUser());
        } catch (JSONException e) {
            logError(TAG, e);
            database.localUpdate("users", ERROR, "email = '" + String.valueOf(email).replace("'", "''") + "'");
        }

        // Both handlers capture onFinished and email, so the caller's callback and the same users
        // row are used whichever way the request ends.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, JSON_UPDATE_URL, jsonBody,
                response -> passwordResponse(onFinished, email, response),
                error -> passwordErrorResponse(onFinished, email, error));
        queue.add(jsonObjectRequest);
    }

    /**
     * A NOT_FOUND_USER status reports false after starting the recovery. SUCCESS reports true and
     * flags the user's rows TRUE, and any other status reports false and flags them ERROR.
     */
    void passwordResponse(OnFinished onFinished, String email, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            onFinished.onFinish(false);
            return;
        }
        if (getStatus(response) == SUCCESS) {
            // The callback is invoked before the local users rows are flagged.
            onFinished.onFinish(true);
            database.localUpdate("users", TRUE, "email = '" + String.valueOf(email).replace("'", "''") + "'");
        } else {
            if (!showDialog) {
                String message = getMessage(response);
                customDialog.createDialog(R.string.message_server_save_error, message, R.layout.dialog_attention);
                showDialog = true;
            }
            onFinished.onFinish(false);
            database.localUpdate("users", ERROR, "email = '" + String.valueOf(email).replace("'", "''") + "'");
        }
    }

    /**
     * Transport failure: dialog once, log, report false to the caller, and flag the user's rows
     * ERROR by email.
     */
    void passwordErrorResponse(OnFinished onFinished, String email, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog,
                    R.string.message_server_save_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        onFinished.onFinish(false);
        database.localUpdate("users", ERROR, "email = '" + String.valueOf(email).replace("'", "''") + "'");
    }
    
}
