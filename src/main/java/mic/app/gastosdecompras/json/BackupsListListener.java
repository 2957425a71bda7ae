/*
 * Handles both outcomes of one backup-list request. It hands the OnFinishedList given at
 * construction back to BackupsServer with either the error or the JSON reply.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback from Volley listener
 */
public final class BackupsListListener implements Response.Listener, Response.ErrorListener {
    public final BackupsServer server;
    public final BackupsServer.OnFinishedList list;

    public BackupsListListener(BackupsServer server, BackupsServer.OnFinishedList list) {
        this.server = server;
        this.list = list;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        server.onListBackupsError(list, error);
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request produces a JSONObject.
        server.onListBackupsResponse(list, (JSONObject) response);
    }
}
