/*
 * One object implements four callback interfaces and forwards each to a static method on Insert,
 * Sync, ProcessUserNotFound or UploadInformation, carrying only the outer completion callback.
 * Kind decides the target for Volley errors and for Services.OnFinished results. Volley successes
 * and DatabaseV2 completions ignore kind.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdecompras.files.DatabaseV2;

import org.json.JSONObject;

public final class ResultDispatcher implements Response.Listener, Response.ErrorListener, Services.OnFinished, DatabaseV2.OnFinish {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Services.OnFinished finished;

    public ResultDispatcher(Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.finished = finished;
    }

    @Override
    public void onResponse(Object response) {
        // Every successful response, whatever the kind, is treated as an email-code response.
        Insert.onEmailCodeResponse(finished, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kind 3 reports an email-code error, and any other kind reports it through
        // Sync.runGetProjectError.
        switch (kind) {
            case 3:
                Insert.onEmailCodeError(finished, error);
                break;
            default:
                Sync.runGetProjectError(finished, error);
        }
    }

    @Override
    public void onFinish(Boolean result) {
        // Kind 1 reports true regardless of the incoming result. Kinds 4 and 6 through 10 go to
        // their named handlers, and any other value, such as 0, 2, 3 or 5, goes to
        // onMovementsPkUploaded.
        switch (kind) {
            case 1:
                finished.onFinish(true);
                break;
            case 4:
                ProcessUserNotFound.notifyFinished(finished, result);
                break;
            case 6:
                Sync.runFinishProcessAll(finished, result);
                break;
            case 7:
                UploadInformation.onLocalUpdateCompleted(finished, result);
                break;
            case 8:
                UploadInformation.onCategoriesProjectsPkCompleted(finished, result);
                break;
            case 9:
                UploadInformation.onCategoriesPkProjectsSaved(finished, result);
                break;
            case 10:
                UploadInformation.onCategoriesProjectsPkUploaded(finished, result);
                break;
            default:
                UploadInformation.onMovementsPkUploaded(finished, result);
        }
    }

    @Override
    public void finished(boolean isSuccess) {
        // Reports true to the outer callback without using isSuccess, so the database outcome
        // itself is not passed on.
        finished.onFinish(true);
    }
}
