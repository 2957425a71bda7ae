/*
 * Holds two JSONArrays and a completion callback for the next Sync step. When the prior step
 * reports its result, it forwards all of them to one of two static Sync methods.
 */
package mic.app.gastosdecompras.json;

import org.json.JSONArray;

public final class SyncPairFinisher implements Services.OnFinished {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Sync sync;
    public final JSONArray first;
    public final JSONArray second;
    public final Services.OnFinished finished;

    public SyncPairFinisher(Sync sync, JSONArray first, JSONArray second, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.sync = sync;
        this.first = first;
        this.second = second;
        this.finished = finished;
    }

    @Override
    public void onFinish(Boolean result) {
        // Kind 0 continues with the movements sync, and any other value continues with the
        // project-categories sync.
        switch (kind) {
            case 0:
                Sync.runSyncAllMovements(sync, first, second, finished, result);
                break;
            default:
                Sync.runSyncProjectCategories(sync, first, second, finished, result);
        }
    }
}
