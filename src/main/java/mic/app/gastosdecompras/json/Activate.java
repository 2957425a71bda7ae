/*
 * Asks a server to activate a category, project or sub-user record by its primary key, then writes
 * the server's returned date back into the matching local table. Each public request method checks
 * login, the finish flag and connectivity, builds a JSON body holding the pk and a "get" kind, and
 * queues a Volley POST. The listener passes the pk to the matching response handler. On status 1
 * that handler stores the first data element's server_date on the row with that pk; any other
 * status shows the server message as a toast, and network errors open an error dialog.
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

public class Activate extends Services {

    private static final String TAG = "ACTIVATE_JSON";
    /**
     * Read once from Utilities at construction; any nonzero value makes every public request
     * method return without sending anything.
     */
    private final int getFinish;
    private static final int SUCCESS = 1;
    private final Context context;
    private final DatabaseV2 database;
    private final String url;
    private final RequestQueue queue;
    /**
     * isOnline and isLogged are also captured once in the constructor, so an instance kept across
     * a login or connectivity change acts on stale values until a new one is created.
     */
    private final boolean isOnline;
    private final CustomDialog customDialog;
    private final boolean isLogged;

    public Activate(Context context) {
        Log.i(TAG, "ACTIVATE()");
        this.context = context;
        database = new DatabaseV2(context);
        url = "https://service.example/release/JSON/activate.php";
        // The HurlStack takes UrlJson::serverUrl as its URL rewriter, so the url field can be
        // rewritten before each connection opens.
        queue = Volley.newRequestQueue(context, new HurlStack(UrlJson::serverUrl));
        getFinish = new Utilities(context).getFinish();
        isOnline = new NetworkState(context).isOnline();
        customDialog = new CustomDialog(context);
        isLogged = new Utilities(context).isLogged();
    }

    /**
     * The pk is the one the request lambda captured, so the date lands on the row that was sent.
     * For example, categories(7) answered with status 1 updates pk_category 7 in the categories
     * table.
     */
    void onCategoriesResponse(int pk, JSONObject response) {
        switch (getStatus(response)) {
            case SUCCESS:
                database.updateServerDate("categories", "pk_category", getStringOfFirst(getDataArray(response), "server_date"), pk);
                break;

            default:
                String message = getMessage(response);
                showToast(context, message);
        }
    }

    /**
     * Network or HTTP failures reach this method instead of the response handler, and no local
     * date is changed.
     */
    void onCategoriesError(VolleyError error) {
        SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.title_error, R.layout.dialog_attention);
    }

    void onProjectsResponse(int pk, JSONObject response) {
        switch (getStatus(response)) {
            case SUCCESS:
                database.updateServerDate("projects", "pk_project", getStringOfFirst(getDataArray(response), "server_date"), pk);
                break;

            default:
                String message = getMessage(response);
                showToast(context, message);
        }
    }

    void onProjectsError(VolleyError error) {
        SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.title_error, R.layout.dialog_attention);
    }

    void onSubUsersResponse(int pk, JSONObject response) {
        switch (getStatus(response)) {
            case SUCCESS:
                database.updateServerDate("sub_users", "pk_sub_user", getStringOfFirst(getDataArray(response), "server_date"), pk);
                break;

            default:
                String message = getMessage(response);
                showToast(context, message);
        }
    }

    void onSubUsersError(VolleyError error) {
        SyncCallbacks.showErrorDialog(error, new StringBuilder(""), customDialog, R.string.title_error, R.layout.dialog_attention);
    }

    public void categories(int pk) {
        Log.i(TAG, "categories()");
        JSONObject params = new JSONObject();
        if (!isLogged) return;
        // The not-logged and finish-flag cases return silently; only the offline case tells the
        // user with a toast.
        if (getFinish != 0) return;
        if (!isOnline) {
            showSaveErrorToast(context);
            return;
        }
        try {
            params.put("pk", pk);
            params.put("get", "categories");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        Log.i(TAG, "params " + params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, params, response -> onCategoriesResponse(pk, response), this::onCategoriesError);
        queue.add(request);
    }

    public void projects(int pk) {
        Log.i(TAG, "projects()");
        if (!isLogged) return;
        if (getFinish != 0) return;
        if (!isOnline) {
            showSaveErrorToast(context);
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("pk", pk);
            params.put("get", "projects");
        } catch (JSONException e) {
            logError(TAG, e);
        }

        Log.i(TAG, "params " + params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, params, response -> onProjectsResponse(pk, response), this::onProjectsError);
        // Requests from repeated calls are queued independently; nothing stops two activations of
        // the same pk from being in flight at once.
        queue.add(request);
    }

    public void subUsers(int pk) {
        Log.i(TAG, "subUser()");
        if (!isLogged) return;
        if (getFinish != 0) return;
        if (!isOnline) {
            showSaveErrorToast(context);
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("pk", pk);
            // Here the "get" kind equals the local table name that onSubUsersResponse later
            // updates.
            params.put("get", "sub_users");
        } catch (JSONException e) {
            logError(TAG, e);
        }

        Log.i(TAG, "params " + params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, params, response -> onSubUsersResponse(pk, response), this::onSubUsersError);
        queue.add(request);
    }
}
