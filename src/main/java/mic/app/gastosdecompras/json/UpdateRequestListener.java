/*
 * Handles both outcomes of one password request. It passes the caller's OnFinished and the name
 * given at construction to Update, together with either the error or the JSON reply.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class UpdateRequestListener implements Response.Listener, Response.ErrorListener {
    public final Update update;
    public final Services.OnFinished finished;
    public final String name;

    public UpdateRequestListener(Update update, Services.OnFinished finished, String name) {
        this.update = update;
        this.finished = finished;
        this.name = name;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        update.passwordErrorResponse(finished, name, error);
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the reply is a JSONObject.
        update.passwordResponse(finished, name, (JSONObject) response);
    }
}
