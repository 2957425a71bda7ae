/*
 * Routes the success and the failure of a backup request to BackupsServer. It carries the caller's
 * OnFinished through, so the server method can report completion. One type value picks both
 * handlers, but the two switches test different numbers.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class BackupsServerListener implements Response.Listener, Response.ErrorListener {
    public final BackupsServer server;
    public final Services.OnFinished finished;
    public final int type;

    public BackupsServerListener(BackupsServer server, Services.OnFinished finished, int type) {
        this.type = type;
        this.server = server;
        this.finished = finished;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only type 1 reaches onUploadError. Types 0, 2 and any other value reach onRecoverError.
        switch (type) {
            case 1:
                server.onUploadError(finished, error);
                break;
            default:
                server.onRecoverError(finished, error);
                break;
        }
    }

    @Override
    public void onResponse(Object response) {
        // Only type 0 reaches onUploadResponse. Every other type, 1 included, reaches
        // onRecoverResponse.
        switch (type) {
            case 0:
                server.onUploadResponse(finished, (JSONObject) response);
                break;
            default:
                server.onRecoverResponse(finished, (JSONObject) response);
                break;
        }
    }
}
