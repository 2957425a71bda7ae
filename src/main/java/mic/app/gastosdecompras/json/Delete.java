/*
 * Sends delete requests for movements, projects, categories and sub-users to one server endpoint,
 * and handles account deletion and a server-side database reset. Each item delete first checks a
 * finish flag and the network state captured at construction; if either rules out a request, it
 * marks the local row with the ERROR value. Otherwise it posts a JSON body, and a Volley callback
 * applies the server's verdict to the local database. Status 666 hands off to ProcessUserNotFound,
 * status 1 confirms the delete locally, and any other status shows one attention dialog and marks
 * ERROR. The account and reset paths report their outcome through an OnFinished callback.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.NetworkState;
import mic.app.gastosdecompras.utils.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Delete extends Services {
    private static final String TAG = "DELETE_JSON";
    /**
     * Read once in the constructor, so an instance keeps the network state it saw when created
     * even if connectivity changes later.
     */
    private final boolean isOnline;
    private final CustomDialog customDialog;
    private final RequestQueue queue;
    private final Context context;
    private DatabaseV2 database;
    /**
     * Only the value TRUE (0) lets item deletes reach the server; any other value makes them mark
     * the row locally instead. foundUser refreshes it after the user is re-inserted.
     */
    private int getFinish;
    private Utilities utilities;
    /**
     * Shared by every call on this instance: once an attention dialog has been shown and this is
     * set, later failures only update the database. Nothing resets it.
     */
    private boolean showDialog;
    /**
     * ERROR and SUCCESS are both 1 but play different roles: ERROR is written into local rows as
     * their status, while SUCCESS is compared with the status the server returns.
     */
    private static final int ERROR = 1;
    private static final int TRUE = 0;
    private static final int SUCCESS = 1;
    private static final int NOT_FOUND_USER = 666;

    /**
     * Builds one request queue per instance; the HurlStack passes each request URL through
     * UrlJson::serverUrl before connecting.
     */
    public Delete(Context context) {
        this.context = context;
        database = new DatabaseV2(context);
        queue = Volley.newRequestQueue(context, new HurlStack(UrlJson::serverUrl));
        getFinish = new Utilities(context).getFinish();
        utilities = new Utilities(context);
        isOnline = new NetworkState(context).isOnline();
        customDialog = new CustomDialog(context);
    }

    /**
     * Runs when the server answers with NOT_FOUND_USER. Once the user has been re-inserted, it
     * rebuilds utilities and re-reads getFinish so later calls see the new state, then shows a
     * toast. The isCorrect result is not checked, and the delete that triggered this is not
     * re-sent.
     */
    private void foundUser() {
        ProcessUserNotFound processUserNotFound = new ProcessUserNotFound(context);
        processUserNotFound.processInsertUser(isCorrect -> {
            getFinish = (utilities = new Utilities(context)).getFinish();
            String message = context.getString(R.string.message_toast_01);
            showToast(context, message);
        });
    }
    /**
     * Movements are the only kind removed outright on success. Every fallback here calls
     * localDelete with a raw where clause, for example pkMovement 42 gives "pk_movement = 42" with
     * status ERROR.
     */
    public void jsonDeleteMovements(int pkMovement) {
        Log.i(TAG, "jsonDeleteMovements() ");
        if (getFinish != TRUE) {
            database.localDelete("movements", ERROR, "pk_movement = " + pkMovement);
        } else {
            if (!isOnline) {
                // Only the first offline failure on this instance shows the dialog; the row is
                // marked ERROR either way.
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, context.getString(R.string.message_server_save_error), R.layout.dialog_attention);
                    showDialog = true;
                }
                database.localDelete("movements", ERROR, "pk_movement = " + pkMovement);
            } else {
                // The server receives the row key, a "get" field naming the table, and the user
                // key from utilities, which foundUser may have replaced.
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("pk", pkMovement);
                    parameters.put("get", "movements");
                    parameters.put("pk_user", utilities.getPkUser());
                } catch (JSONException ex) {
                    logError(TAG, ex);
                    database.localDelete("movements", ERROR, "pk_movement = " + pkMovement);
                }
                // All four item kinds post to this same URL; only the "get" field tells the server
                // which table to delete from.
                String url = "https://app-server.example/release/JSON/delete.php";
                final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, parameters,
                        response -> onMovementsResponse(pkMovement, response),
                        error -> onMovementsError(pkMovement, error));
                queue.add(jsonRequest);
            }
        }
    }

    /**
     * getStatus is evaluated twice, once per check. NOT_FOUND_USER returns before any database
     * call, so the row keeps whatever local status it had.
     */
    void onMovementsResponse(int pkMovement, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            // Confirmed by the server, so the local row is deleted rather than flagged.
            database.delete(pkMovement, "movements", "pk_movement");
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error, getMessage(response), R.layout.dialog_attention);
                showDialog = true;
            }
            database.localDelete("movements", ERROR, "pk_movement = " + pkMovement);
        }
    }

    /**
     * Covers transport failures such as timeouts or HTTP error codes, as opposed to a reply that
     * carries a failure status. The empty StringBuilder is passed to showErrorDialog as it stands.
     */
    void onMovementsError(int pkMovement, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.server_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        database.localDelete("movements", ERROR, "pk_movement = " + pkMovement);
    }

    /**
     * Same flow as movements, but every outcome keeps the project row and only sets its local
     * value through SyncCallbacks.updateLocalValue.
     */
    public void jsonDeleteProjects(int pkProject) {
        Log.i(TAG, "jsonDeleteProjects()");
        if (getFinish != TRUE) {
            SyncCallbacks.updateLocalValue("pk_project = ", pkProject, database, "projects", ERROR);
        } else {
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, context.getString(R.string.message_server_save_error), R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_project = ", pkProject, database, "projects", ERROR);
            } else {
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("pk", pkProject);
                    parameters.put("get", "projects");
                    parameters.put("pk_user", utilities.getPkUser());
                } catch (JSONException ex) {
                    logError(TAG, ex);
                    SyncCallbacks.updateLocalValue("pk_project = ", pkProject, database, "projects", ERROR);
                }
                String url = "https://app-server.example/release/JSON/delete.php";
                final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, parameters,
                        response -> onProjectsResponse(pkProject, response),
                        error -> onProjectsError(pkProject, error));
                queue.add(jsonRequest);
            }
        }
    }

    /**
     * On success, the server_date is taken from the first element of the response's data array and
     * stored before the local value is set to 0. A successful delete therefore leaves a row with
     * the server's timestamp and value 0.
     */
    void onProjectsResponse(int pkProject, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            database.updateServerDate("projects", "pk_project",
                    getStringOfFirst(getDataArray(response), "server_date"), pkProject);
            // The value 0 here is what separates a confirmed delete from the ERROR value written
            // on every failure path.
            SyncCallbacks.updateLocalValue("pk_project = ", pkProject, database, "projects", 0);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error, getMessage(response), R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_project = ", pkProject, database, "projects", ERROR);
        }
    }

    void onProjectsError(int pkProject, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.server_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_project = ", pkProject, database, "projects", ERROR);
    }

    /**
     * Same three-way decision as projects, applied to the categories table under the pk_category
     * key.
     */
    public void jsonDeleteCategories(int pkCategory) {
        Log.i(TAG, "jsonDeleteCategories()");
        if (getFinish != TRUE) {
            SyncCallbacks.updateLocalValue("pk_category = ", pkCategory, database, "categories", ERROR);
        } else {
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, context.getString(R.string.message_server_save_error), R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_category = ", pkCategory, database, "categories", ERROR);
            } else {
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("pk", pkCategory);
                    parameters.put("get", "categories");
                    parameters.put("pk_user", utilities.getPkUser());
                } catch (JSONException ex) {
                    logError(TAG, ex);
                    SyncCallbacks.updateLocalValue("pk_category = ", pkCategory, database, "categories", ERROR);
                }
                String url = "https://app-server.example/release/JSON/delete.php";
                final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, parameters,
                        response -> onCategoriesResponse(pkCategory, response),
                        error -> onCategoriesError(pkCategory, error));
                queue.add(jsonRequest);
            }
        }
    }

    /**
     * Success stores the server date and sets value 0; a non-success status shows the server's
     * message once and writes ERROR.
     */
    void onCategoriesResponse(int pkCategory, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            database.updateServerDate("categories", "pk_category",
                    getStringOfFirst(getDataArray(response), "server_date"), pkCategory);
            SyncCallbacks.updateLocalValue("pk_category = ", pkCategory, database, "categories", 0);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error, getMessage(response), R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_category = ", pkCategory, database, "categories", ERROR);
        }
    }

    /**
     * Logs before showing the dialog, unlike the other error handlers; the order does not change
     * the dialog or the stored value.
     */
    void onCategoriesError(int pkCategory, VolleyError error) {
        logError(TAG, error);
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.server_error, R.layout.dialog_attention);
            showDialog = true;
        }
        SyncCallbacks.updateLocalValue("pk_category = ", pkCategory, database, "categories", ERROR);
    }

    /**
     * Same pattern as categories, for the sub_users table.
     */
    public void jsonDeleteSubUsers(int pkSubUser) {
        Log.i(TAG, "jsonDeleteSubUsers()");
        if (getFinish != TRUE) {
            SyncCallbacks.updateLocalValue("pk_sub_user = ", pkSubUser, database, "sub_users", ERROR);
        } else {
            if (!isOnline) {
                if (!showDialog) {
                    customDialog.createDialog(R.string.not_internet, context.getString(R.string.message_server_save_error), R.layout.dialog_attention);
                    showDialog = true;
                }
                SyncCallbacks.updateLocalValue("pk_sub_user = ", pkSubUser, database, "sub_users", ERROR);
            } else {
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("pk", pkSubUser);
                    // The server-side name sent here is singular, while the local table passed to
                    // updateLocalValue is "sub_users".
                    parameters.put("get", "sub_user");
                    parameters.put("pk_user", utilities.getPkUser());
                } catch (JSONException ex) {
                    logError(TAG, ex);
                    SyncCallbacks.updateLocalValue("pk_sub_user = ", pkSubUser, database, "sub_users", ERROR);
                }
                String url = "https://app-server.example/release/JSON/delete.php";
                final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, parameters,
                        response -> onSubUsersResponse(pkSubUser, response),
                        error -> onSubUsersError(pkSubUser, error));
                queue.add(jsonRequest);
            }
        }
    }

    /**
     * On success the server date is stored and value 0 is written for the sub-user; otherwise
     * ERROR is written after the dialog check.
     */
    void onSubUsersResponse(int pkSubUser, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            return;
        }
        if (getStatus(response) == SUCCESS) {
            database.updateServerDate("sub_users", "pk_sub_user", getStringOfFirst(getDataArray(response), "server_date"), pkSubUser);
            SyncCallbacks.updateLocalValue("pk_sub_user = ", pkSubUser, database, "sub_users", 0);
        } else {
            if (!showDialog) {
                customDialog.createDialog(R.string.server_error, getMessage(response), R.layout.dialog_attention);
                showDialog = true;
            }
            SyncCallbacks.updateLocalValue("pk_sub_user = ", pkSubUser, database, "sub_users", ERROR);
        }
    }

    void onSubUsersError(int pkSubUser, VolleyError error) {
        if (!showDialog) {
            SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.server_error, R.layout.dialog_attention);
            showDialog = true;
        }
        logError(TAG, error);
        SyncCallbacks.updateLocalValue("pk_sub_user = ", pkSubUser, database, "sub_users", ERROR);
    }

    /**
     * Deletes the account on the server, then wipes local subscription data. onFinished is not
     * called when offline, so callers waiting on it get no answer in that case.
     */
    public void jsonDeleteUserAccount(OnFinished onFinished) {
        Log.i(TAG, "jsonDeleteUserAccount: ");
        if (!isOnline) {
            if (!showDialog) {
                // The showDialog flag is checked but not set here, so repeated offline calls show
                // the dialog each time.
                customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
            }
        } else {
            JSONObject parameters = new JSONObject();
            try {
                // Reads the user key through a new Utilities rather than the field, so the current
                // stored value is sent.
                parameters.put("pk_user", new Utilities(context).getPkUser());
            } catch (JSONException ex) {
                logError(TAG, ex);
            }
            String url = "https://app-server.example/release/JSON/delete_user_account.php";
            final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, parameters,
                    response ->onUserAccountResponse(onFinished, response),
                    error -> onUserAccountError(onFinished, error));
            queue.add(jsonRequest);
        }
    }

    /**
     * Every branch reports to onFinished: false for NOT_FOUND_USER and for any non-success status,
     * and true only through the deleteDataSubscription callback.
     */
    void onUserAccountResponse(OnFinished onFinished, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            onFinished.onFinish(false);
            return;
        }
        if (getStatus(response) == SUCCESS) {
            database.deleteDataSubscription(true, isCorrect -> onUserAccountDataDeleted(onFinished, isCorrect));
        } else {
            onFinished.onFinish(false);
            dialogError(context, getMessage(response));
        }
    }

    /**
     * Default data is inserted only after local subscription data has been deleted, and true is
     * reported whatever isCorrect says.
     */
    void onUserAccountDataDeleted(OnFinished onFinished, boolean isCorrect) {
        database.insertDefault();
        onFinished.onFinish(true);
    }

    /**
     * Concatenating with an empty string turns a null error message into the text "null" in the
     * dialog.
     */
    void onUserAccountError(OnFinished onFinished, VolleyError error) {
        if (!showDialog) {
            dialogError(context, "" + error.getMessage());
        }
        onFinished.onFinish(false);
    }

    /**
     * Does nothing and never calls onFinished when offline or when the freshly read finish value
     * is not TRUE. The local utilities variable shadows the field and is used only for that check.
     */
    public void resetDb(OnFinished onFinished) {
        if (!isOnline) {
            if (!showDialog) {
                customDialog.createDialog(R.string.not_internet, "", R.layout.dialog_attention);
            }
        } else {
            Utilities utilities = new Utilities(context);
            if (utilities.getFinish() == TRUE) {
                JSONObject parameters = new JSONObject();
                try {
                    // Uses this.utilities, the field, not the local instance created just above.
                    parameters.put("fk_subscription", this.utilities.getFkSubscription());
                    parameters.put("pk_user", this.utilities.getPkUser());
                } catch (JSONException ex) {
                    logError(TAG, ex);
                }
                String url = "https://app-server.example/release/JSON/resetDB.php";
                final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, parameters,
                        response -> onResetDbResponse(onFinished, response),
                        error -> onResetDbError(onFinished, error));
                queue.add(jsonRequest);
            }
        }
    }

    /**
     * Mirrors the account response, except for where default data is inserted.
     */
    void onResetDbResponse(OnFinished onFinished, JSONObject response) {
        if (getStatus(response) == NOT_FOUND_USER) {
            foundUser();
            onFinished.onFinish(false);
            return;
        }
        if (getStatus(response) == SUCCESS) {
            // insertDefault is called as soon as deleteDataSubscription returns rather than from
            // its callback as in onUserAccountDataDeleted, while onFinish(true) still comes from
            // the callback.
            database.deleteDataSubscription(true, (isCorrect) -> onFinished.onFinish(true));
            database.insertDefault();
        } else {
            onFinished.onFinish(false);
            dialogError(context, getMessage(response));
        }
    }

    /**
     * A dialog is shown only if showDialog is still false, and onFinished always gets false,
     * whatever kind of network failure occurred.
     */
    void onResetDbError(OnFinished onFinished, VolleyError error) {
        if (!showDialog) {
            dialogError(context, "" + error.getMessage());
        }
        onFinished.onFinish(false);
    }
}
