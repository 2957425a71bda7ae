/*
 * Connects a Volley request to static Insert methods, forwarding the stored completion callback.
 * Successes go to one handler, and kind splits only the errors.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class InsertResponseHandler implements Response.Listener, Response.ErrorListener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Insert insert;
    public final Services.OnFinished finished;

    public InsertResponseHandler(Insert insert, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.insert = insert;
        this.finished = finished;
    }

    @Override
    public void onResponse(Object response) {
        // Ignores kind, so every success is treated as a subscription response.
        Insert.onSubscriptionResponse(insert, finished, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kind 1 selects the users error, and any other value, including 0, selects the sub-users
        // error.
        switch (kind) {
            case 1:
                Insert.onUsersError(insert, finished, error);
                break;
            default:
                Insert.onSubUsersError(insert, finished, error);
        }
    }
}
