/*
 * Passes a Volley error to one of three Activate error handlers. The handler is chosen by the type
 * given at construction, and the listener keeps no other state.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ActivateErrorListener implements Response.ErrorListener {
    public final Activate activate;
    public final int type;

    public ActivateErrorListener(Activate activate, int type) {
        this.type = type;
        this.activate = activate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Type 0 goes to projects and 1 to sub-users. Any other value, negatives included, goes to
        // categories.
        switch (type) {
            case 0:
                activate.onProjectsError(error);
                break;
            case 1:
                activate.onSubUsersError(error);
                break;
            default:
                activate.onCategoriesError(error);
                break;
        }
    }
}
