/*
 * Forwards Volley results for GetData's requests to the matching success or error method on
 * GetData, together with the caller's completion callback. One instance serves both interfaces.
 * Kind picks the target, with even numbers used on the error path and odd numbers on the success
 * path.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GetDataResponseHandler implements Response.ErrorListener, Response.Listener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final GetData data;
    public final Services.OnFinished finished;

    public GetDataResponseHandler(GetData data, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.data = data;
        this.finished = finished;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kinds 0, 2, 4 and 6 select the sub-users, projects, currencies and categories errors,
        // and every other value falls through to preferencesError.
        switch (kind) {
            case 0:
                data.subUsersError(finished, error);
                break;
            case 2:
                data.projectsError(finished, error);
                break;
            case 4:
                data.currenciesError(finished, error);
                break;
            case 6:
                data.categoriesError(finished, error);
                break;
            default:
                data.preferencesError(finished, error);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Kinds 1, 3 and 5 select projects, currencies and categories, and any other value goes to
        // preferencesSuccess. Sub-users success has no case here; ServicesResponseRouter kind 0
        // calls GetData.subUsersSuccess instead.
        switch (kind) {
            case 1:
                data.projectsSuccess(finished, (JSONObject) response);
                break;
            case 3:
                data.currenciesSuccess(finished, (JSONObject) response);
                break;
            case 5:
                data.categoriesSuccess(finished, (JSONObject) response);
                break;
            default:
                data.preferencesSuccess(finished, (JSONObject) response);
        }
    }
}
