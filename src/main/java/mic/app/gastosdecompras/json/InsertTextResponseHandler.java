package mic.app.gastosdecompras.json;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes text unchanged to the selected handler.
 */
public final class InsertTextResponseHandler implements Response.Listener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Insert insert;
    public final String text;

    public InsertTextResponseHandler(Insert insert, String text, int kind) {
        this.kind = kind;
        this.insert = insert;
        this.text = text;
    }

    @Override
    public void onResponse(Object response) {
        // Kind 0 is categories and kind 1 is movements. Any other value is handled as projects.
        switch (kind) {
            case 0:
                Insert.onCategoriesResponse(insert, text, (JSONObject) response);
                break;
            case 1:
                Insert.onMovementsResponse(insert, text, (JSONObject) response);
                break;
            default:
                Insert.onProjectsResponse(insert, text, (JSONObject) response);
        }
    }
}
