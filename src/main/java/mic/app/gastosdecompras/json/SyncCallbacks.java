/*
 * Holds static helpers used by the sync classes and two callbacks that keep no state. One is a
 * database completion handler that passes its result to DB.doNothing. The other is a Volley
 * listener that passes the device reply to Insert.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.CustomDialog;

import org.json.JSONObject;

/**
 * Callbacks from Volley listener and DatabaseV2.OnFinish interface
 */
public final class SyncCallbacks implements DatabaseV2.OnFinish, Response.Listener {

    public static void updateLocalValue(String field, int pk, DatabaseV2 db, String tableName, int newValue) {
        // The third argument is field and pk joined with no separator, e.g. "pk_user=" and 7 give
        // "pk_user=7".
        db.localUpdate(tableName, newValue, field + pk);
    }

    public static void showErrorDialog(VolleyError error, StringBuilder msg, CustomDialog customDialog, int title, int layout) {
        // Appends to the caller's builder, so any text already in msg comes first. Sync always
        // passes an empty builder.
        msg.append(error.getMessage());
        customDialog.createDialog(title, msg.toString(), layout);
    }

    @Override
    public void finished(boolean result) {
        DB.doNothing(result);
    }

    @Override
    public void onResponse(Object response) {
        Insert.onDeviceResponse((JSONObject) response);
    }

}
