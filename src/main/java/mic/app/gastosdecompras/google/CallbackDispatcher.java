/*
 * Bundles an owner object and three argument slots so that one instance can serve as a Services,
 * GetData or Play services task callback. Each callback forwards its result, together with the
 * stored slots, to a method on the owner. Every entry point casts owner and slots to fixed types.
 * Callers must therefore fill them with the types that entry point expects, or the callback fails
 * with ClassCastException.
 */
package mic.app.gastosdecompras.google;

import android.app.Dialog;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

import mic.app.gastosdecompras.json.GetData;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.json.UploadInformation;

import org.json.JSONArray;

// Shared callback; the meaning of the stored values depends on kind
public final class CallbackDispatcher implements Services.OnFinished, GetData.finishRequest, OnSuccessListener {

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object owner;
    public final int kind;

    /**
     * Arguments come in the order kind, owner, third, first, second, not in field order, so
     * callers must pass them that way.
     */
    public CallbackDispatcher(int kind, Object owner, Object third, Object first, Object second) {
        this.kind = kind;
        this.owner = owner;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Fills the slots that request reads: product and token go back to
     * Billing.handleServerOrderCheck with the message, and request ignores kind.
     */
    public CallbackDispatcher(Billing o, String product, String token, String message) {
        this.kind = 1;
        this.owner = o;
        this.first = product;
        this.second = token;
        this.third = message;
    }

    @Override
    public final void onFinish(Boolean success) {
        // Kind 0 hands Billing the dialog in third and two strings; any other kind treats third
        // and first as JSON arrays and second as the next Services.OnFinished.
        switch (this.kind) {
            case 0:
                ((Billing)this.owner).handleSubscriptionCheck((Dialog)this.third, (String)this.first, (String)this.second, success);
                return;
            default:
                ((UploadInformation)this.owner).onLocalUpdateUsersStep((JSONArray)this.third, (JSONArray)this.first, (Services.OnFinished)this.second, success);
                return;
        }
    }

    @Override
    public final void onSuccess(Object o) {
        ((DriveV3)this.owner).onDownloadFinished((Dialog)this.third, (String)this.first, (File)this.second, (Void)o);
    }

    @Override
    public final void request(String message) {
        ((Billing)owner).handleServerOrderCheck((String)this.first, (String)this.second, (String) third, message);
    }
}
