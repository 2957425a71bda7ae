/*
 * Serves one Update both as a Volley error listener, which passes the error to
 * preferencesCurrencyError, and as a completion callback, which passes the boolean to
 * userFoundResponse.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class UpdateFinishListener implements Response.ErrorListener, Services.OnFinished {
    public final Update update;

    public UpdateFinishListener(Update update) {
        this.update = update;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        update.preferencesCurrencyError(error);
    }

    @Override
    public void onFinish(Boolean result) {
        update.userFoundResponse(result);
    }
}
