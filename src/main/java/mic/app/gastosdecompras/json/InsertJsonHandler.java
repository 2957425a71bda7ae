/*
 * Passes a JSON response to a static Insert method along with the stored text and completion
 * callback. Kind chooses between the users and sub-users handlers.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;

import org.json.JSONObject;

public final class InsertJsonHandler implements Response.Listener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Insert insert;
    public final String text;
    public final Services.OnFinished finished;

    public InsertJsonHandler(Insert insert, String text, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.insert = insert;
        this.text = text;
        this.finished = finished;
    }

    @Override
    public void onResponse(Object response) {
        // Kind 0 is users, and any other value is sub-users. Text and finished are forwarded
        // unchanged.
        switch (kind) {
            case 0:
                Insert.onUsersResponse(insert, text, finished, (JSONObject) response);
                break;
            default:
                Insert.onSubUsersResponse(insert, text, finished, (JSONObject) response);
        }
    }
}
