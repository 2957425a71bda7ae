/*
 * Routes both outcomes of one Volley request to static Sync verify-email methods, each receiving
 * the same Sync instance and verifyStatus.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class SyncVerifyCallback implements Response.Listener, Response.ErrorListener {
    public final Sync sync;
    public final Sync.verifyStatus status;

    public SyncVerifyCallback(Sync sync, Sync.verifyStatus status) {
        this.sync = sync;
        this.status = status;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to JSONObject before it is handed over, so a response of another
        // type fails with ClassCastException.
        Sync.runVerifyEmailFinished(sync, status, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Sync.runVerifyEmailError(sync, status, error);
    }
}
