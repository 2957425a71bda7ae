/*
 * Lets Sync give DB a Services.OnFinished that holds one array and the caller's callback. On
 * completion it resumes the right chain: type 0 continues with the project movements step, and any
 * other type with the full sync's preferences step.
 */
package mic.app.gastosdecompras.json;

import org.json.JSONArray;

public final class SyncFinishHandler implements Services.OnFinished {
    public final Sync sync;
    public final Services.OnFinished finished;
    public final JSONArray array;
    public final int type;

    public SyncFinishHandler(Sync sync, JSONArray array, Services.OnFinished finished, int type) {
        this.type = type;
        this.sync = sync;
        this.array = array;
        this.finished = finished;
    }

    @Override
    public void onFinish(Boolean result) {
        // The DB result is passed on, but both target steps ignore it.
        switch (type) {
            case 0:
                Sync.runSyncProjectMovements(sync, array, finished, result);
                break;
            default:
                Sync.runSyncAllPreferences(sync, array, finished, result);
                break;

        }
    }
}
