/*
 * Routes Volley results for one item of a Delete batch back to the Delete instance. The stored
 * index travels with each call so Delete can tell which entry the response or error belongs to.
 * The kind number chooses among the movements, categories, projects and sub-users handlers, and
 * the success and error paths use separate numbers.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class DeleteResponseHandler implements Response.Listener, Response.ErrorListener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Delete delete;
    public final int index;

    public DeleteResponseHandler(Delete delete, int index, int kind) {
        this.kind = kind;
        this.delete = delete;
        this.index = index;
    }

    @Override
    public void onResponse(Object response) {
        // Kinds 0, 2 and 4 select movements, categories and projects. Any other value, including
        // the odd ones, is handled as sub-users; for example, kind 3 lands in onSubUsersResponse.
        switch (kind) {
            case 0:
                delete.onMovementsResponse(index, (JSONObject) response);
                break;
            case 2:
                delete.onCategoriesResponse(index, (JSONObject) response);
                break;
            case 4:
                delete.onProjectsResponse(index, (JSONObject) response);
                break;
            default:
                delete.onSubUsersResponse(index, (JSONObject) response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kinds 1, 3 and 5 select the movements, categories and projects errors. Any other value,
        // such as 0, goes to onSubUsersError.
        switch (kind) {
            case 1:
                delete.onMovementsError(index, error);
                break;
            case 3:
                delete.onCategoriesError(index, error);
                break;
            case 5:
                delete.onProjectsError(index, error);
                break;
            default:
                delete.onSubUsersError(index, error);
        }
    }
}
