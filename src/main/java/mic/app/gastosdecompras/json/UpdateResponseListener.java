/*
 * Keeps three integers for a later Update call and forwards them unchanged, in order, with the
 * JSON reply. Type 0 goes to currencyResponse and any other type to preferencesDateResponse.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;

import org.json.JSONObject;

public final class UpdateResponseListener implements Response.Listener {
    public final Update update;
    public final int type, first, second, third;

    public UpdateResponseListener(Update update, int id, int sync, int newValue, int type) {
        this.type = type;
        this.update = update;
        // The constructor's id, sync and newValue are kept as first, second and third, and they
        // are passed on in that order.
        this.first = id;
        this.second = sync;
        this.third = newValue;
    }

    @Override
    public void onResponse(Object response) {
        switch (type) {
            case 0:
                update.currencyResponse(first, second, third, (JSONObject) response);
                break;
            default:
                update.preferencesDateResponse(first, second, third, (JSONObject) response);
                break;
        }
    }
}
