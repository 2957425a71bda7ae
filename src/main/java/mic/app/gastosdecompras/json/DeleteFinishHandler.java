/*
 * Adapts Volley's success and error callbacks and DatabaseV2's completion callback into calls on a
 * Delete instance. Each call passes along the stored Services.OnFinished so Delete can report the
 * outcome. For the two Volley paths, kind picks the Delete method.
 */
package mic.app.gastosdecompras.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdecompras.files.DatabaseV2;

import org.json.JSONObject;

public final class DeleteFinishHandler implements Response.Listener, Response.ErrorListener, DatabaseV2.OnFinish {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Delete delete;
    public final Services.OnFinished finished;

    public DeleteFinishHandler(Delete delete, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.delete = delete;
        this.finished = finished;
    }

    @Override
    public void onResponse(Object response) {
        // Kind 0 sends the JSON to onResetDbResponse, and any other kind goes to
        // onUserAccountResponse. The cast needs the request to deliver a JSONObject; any other
        // type throws ClassCastException.
        switch (kind) {
            case 0:
                delete.onResetDbResponse(finished, (JSONObject) response);
                break;
            default:
                delete.onUserAccountResponse(finished, (JSONObject) response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Error numbering differs from success: kind 1 picks onResetDbError, and 0 or any other
        // value picks onUserAccountError.
        switch (kind) {
            case 1:
                delete.onResetDbError(finished, error);
                break;
            default:
                delete.onUserAccountError(finished, error);
        }
    }

    @Override
    public void finished(boolean isSuccess) {
        // Ignores kind, so the database result reaches onUserAccountDataDeleted for every
        // instance.
        delete.onUserAccountDataDeleted(finished, isSuccess);
    }
}
