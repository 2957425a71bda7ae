/*
 * Bridges Volley errors, a Services.OnFinished result and a Volley response into static Insert
 * methods, passing the Insert instance as the first argument. Only the error path depends on kind.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class InsertCallback implements Response.ErrorListener, Services.OnFinished, Response.Listener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Insert insert;

    public InsertCallback(Insert insert, int kind) {
        this.kind = kind;
        this.insert = insert;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kind 0 selects subscription, 3 preferences, 4 device, 5 categories and 6 movements. Any
        // other value, such as 1, 2 or 7, is handled as a projects error.
        switch (kind) {
            case 0:
                Insert.onSubscriptionError(insert, error);
                break;
            case 3:
                Insert.onPreferencesError(insert, error);
                break;
            case 4:
                Insert.onDeviceError(insert, error);
                break;
            case 5:
                Insert.onCategoriesError(insert, error);
                break;
            case 6:
                Insert.onMovementsError(insert, error);
                break;
            default:
                Insert.onProjectsError(insert, error);
        }
    }

    @Override
    public void onFinish(Boolean result) {
        // Ignores kind; every completion result is handed to Insert.onUserFound.
        Insert.onUserFound(insert, result);
    }

    @Override
    public void onResponse(Object response) {
        // Every response, whatever the kind, is cast to JSONObject and handled as a preferences
        // response.
        Insert.onPreferencesResponse(insert, (JSONObject) response);
    }
}
