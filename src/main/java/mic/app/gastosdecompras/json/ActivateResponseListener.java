/*
 * Passes a Volley success reply to one of three Activate handlers, together with the id fixed at
 * construction.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ActivateResponseListener implements Response.Listener {
    public final Activate activate;
    public final int id;
    public final int type;

    public ActivateResponseListener(Activate activate, int id, int type) {
        this.type = type;
        this.activate = activate;
        this.id = id;
    }

    @Override
    public void onResponse(Object response) {
        // The reply is cast to JSONObject, so the request must produce one; any other type throws
        // ClassCastException here. Type 0 means projects, 1 means sub-users and any other value
        // means categories.
        switch (type) {
            case 0:
                activate.onProjectsResponse(id, (JSONObject) response);
                break;
            case 1:
                activate.onSubUsersResponse(id, (JSONObject) response);
                break;
            default:
                activate.onCategoriesResponse(id, (JSONObject) response);
                break;
        }
    }
}
