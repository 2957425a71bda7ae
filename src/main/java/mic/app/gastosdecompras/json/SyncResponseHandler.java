/*
 * Forwards Volley results for Sync's requests to static Sync methods, passing the Sync instance
 * and completion callback. Success and error paths use their own kind numbers.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class SyncResponseHandler implements Response.Listener, Response.ErrorListener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Sync sync;
    public final Services.OnFinished finished;

    public SyncResponseHandler(Sync sync, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.sync = sync;
        this.finished = finished;
    }

    @Override
    public void onResponse(Object response) {
        // Kind 0 handles the response as the get-all result, and any other value handles it as the
        // login result.
        switch (kind) {
            case 0:
                Sync.runGetAllFinished(sync, finished, (JSONObject) response);
                break;
            default:
                Sync.runGetLoginFinished(sync, finished, (JSONObject) response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On errors, kind 1 is get-all and any other value, including 0, is login.
        switch (kind) {
            case 1:
                Sync.runGetAllError(sync, finished, error);
                break;
            default:
                Sync.runGetLoginError(sync, finished, error);
        }
    }
}
