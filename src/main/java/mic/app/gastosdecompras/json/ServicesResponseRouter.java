/*
 * Sends a JSON response to a success handler on GetData, Sync or UploadInformation. The handler
 * also receives a stored boolean and completion callback captured when the request was made.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ServicesResponseRouter implements Response.Listener {
    // Selects which callback this instance forwards to.
    public final int kind;
    /**
     * Declared as Services, but onResponse casts it to GetData, Sync or UploadInformation by kind,
     * so the caller must pass the matching subtype.
     */
    public final Services services;
    public final boolean flag;
    public final Services.OnFinished finished;

    public ServicesResponseRouter(Services services, boolean flag, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.services = services;
        this.flag = flag;
        this.finished = finished;
    }

    @Override
    public void onResponse(Object response) {
        // Kind 0 selects GetData sub-users, kind 1 selects the Sync project result, and any other
        // value selects UploadInformation's project-category response.
        switch (kind) {
            case 0:
                ((GetData) services).subUsersSuccess(flag, finished, (JSONObject) response);
                break;
            case 1:
                Sync.runGetProjectFinished((Sync) services, flag, finished, (JSONObject) response);
                break;
            default:
                ((UploadInformation) services).onSaveProjectCategoryResponse(flag, finished, (JSONObject) response);
        }
    }
}
