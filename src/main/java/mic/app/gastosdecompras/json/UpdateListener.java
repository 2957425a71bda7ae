/*
 * Sends Volley errors and replies to Update methods according to a type code, passing the id
 * along. The codes are split between the two directions: a response code that receives an error
 * falls to the default branch, and the other way round.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class UpdateListener implements Response.ErrorListener, Response.Listener {
    public final Update update;
    public final int type, id;

    public UpdateListener(Update update, int id, int type) {
        this.type = type;
        this.update = update;
        this.id = id;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Error routing: 0 currency, 1 user name, 3 sub-users, 4 preference date, 6 categories and
        // 8 projects. Every other value, including the response codes 2, 5 and 7, goes to
        // movementsError.
        switch (type) {
            case 0:
                update.currencyError(id, error);
                break;
            case 1:
                update.userNameError(id, error);
                break;
            case 3:
                update.subUsersError(id, error);
                break;
            case 4:
                update.preferencesDateError(id, error);
                break;
            case 6:
                update.categoriesError(id, error);
                break;
            case 8:
                update.projectsError(id, error);
                break;
            default:
                update.movementsError(id, error);
                break;
        }
    }

    @Override
    public void onResponse(Object response) {
        // Response routing: 2 sub-users, 5 categories and 7 projects. Any other value, including
        // the error codes 0, 1, 3, 4, 6 and 8, goes to movementsResponse.
        switch (type) {
            case 2:
                update.subUsersResponse(id, (JSONObject) response);
                break;
            case 5:
                update.categoriesResponse(id, (JSONObject) response);
                break;
            case 7:
                update.projectsResponse(id, (JSONObject) response);
                break;
            default:
                update.movementsResponse(id, (JSONObject) response);
                break;
        }
    }
}
