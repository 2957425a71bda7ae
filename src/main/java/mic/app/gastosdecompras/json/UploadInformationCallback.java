/*
 * Connects Volley requests and a completion callback to UploadInformation and ProcessUserNotFound,
 * carrying the outer Services.OnFinished. Kind selects the handler on the Volley paths only, with
 * separate numbers for errors and responses.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class UploadInformationCallback implements Services.OnFinished, Response.ErrorListener, Response.Listener {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final UploadInformation information;
    public final Services.OnFinished finished;

    public UploadInformationCallback(UploadInformation information, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.information = information;
        this.finished = finished;
    }

    @Override
    public void onFinish(Boolean result) {
        // Ignores kind; each completion result continues through
        // ProcessUserNotFound.upInformationThen with the same information and callback.
        ProcessUserNotFound.upInformationThen(information, finished, result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kinds 1, 3 and 5 select the save-movements, delete-information and up-information
        // errors. Any other value, such as 0, 2 or 4, goes to onSaveProjectCategoryError.
        switch (kind) {
            case 1:
                information.onSaveMovementsError(finished, error);
                break;
            case 3:
                information.onDeleteInformationError(finished, error);
                break;
            case 5:
                information.onUpInformationError(finished, error);
                break;
            default:
                information.onSaveProjectCategoryError(finished, error);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Kinds 2 and 4 select the delete-information and up-information responses. Any other
        // value, such as 0, 1, 3 or 5, is handled as a save-movements response.
        switch (kind) {
            case 2:
                information.onDeleteInformationResponse(finished, (JSONObject) response);
                break;
            case 4:
                information.onUpInformationResponse(finished, (JSONObject) response);
                break;
            default:
                information.onSaveMovementsResponse(finished, (JSONObject) response);
        }
    }
}
