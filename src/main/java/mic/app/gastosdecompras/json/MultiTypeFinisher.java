/*
 * Resumes one of three follow-up steps once an asynchronous step reports its Boolean result. The
 * object keeps five untyped slots whose meaning depends on kind, and onFinish casts them to the
 * types each target method expects. Kind 0 continues a Sync category sync, kind 1 continues an
 * UploadInformation movements step, and any other value finishes a SetUserPreference currencies
 * load.
 */
package mic.app.gastosdecompras.json;

import android.app.Dialog;
import android.content.Context;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.SetUserPreference;

import org.json.JSONArray;

public final class MultiTypeFinisher implements Services.OnFinished {
    // Selects which callback this instance forwards to; the other fields are cast accordingly.
    public final int kind;
    /**
     * The field names fit only the default case. For kinds 0 and 1, payload, context and listener
     * hold JSONArrays and dialog holds a Services.OnFinished.
     */
    public final Object owner;
    public final Object payload;
    public final Object context;
    public final Object listener;
    public final Object dialog;

    public MultiTypeFinisher(Object owner, Object payload, Object context, Object listener, Object dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.context = context;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onFinish(Boolean result) {
        // If kind and the stored objects do not match, the ClassCastException appears here when
        // the callback fires, not when the object is constructed.
        switch (kind) {
            case 0:
                Sync.runSyncAllCategories((Sync) owner, (JSONArray) payload, (JSONArray) context, (JSONArray) listener, (Services.OnFinished) dialog, result);
            break;
            case 1:
                ((UploadInformation) owner).onLocalUpdateMovementsStep((JSONArray) payload, (JSONArray) context, (JSONArray) listener, (Services.OnFinished) dialog, result);
            break;
            default:
                SetUserPreference.handleCurrenciesLoaded((SetUserPreference) owner, (DatabaseV2) payload, (Context) context, (SetUserPreference.OnFinished) listener, (Dialog) dialog, result);
        }
    }
}
