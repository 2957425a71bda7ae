/*
 * Passes four JSONArrays and a completion callback to the next step once a prior step reports its
 * Boolean result. The target is a Sync projects sync or an UploadInformation local projects
 * update.
 */
package mic.app.gastosdecompras.json;

import org.json.JSONArray;

public final class SyncQuadArrayFinisher implements Services.OnFinished {
    // Selects which callback this instance forwards to.
    public final int kind;
    /**
     * Must be a Sync when kind is 0 and an UploadInformation otherwise, because onFinish casts it
     * by kind.
     */
    public final Services services;
    public final JSONArray first;
    public final JSONArray second;
    public final JSONArray third;
    public final JSONArray fourth;
    public final Services.OnFinished finished;

    public SyncQuadArrayFinisher(Services services, JSONArray first, JSONArray second, JSONArray third, JSONArray fourth, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.services = services;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.finished = finished;
    }

    @Override
    public void onFinish(Boolean result) {
        // Kind 0 selects the Sync projects step, and any other value selects the UploadInformation
        // projects step, with the arrays in the same order.
        switch (kind) {
            case 0:
                Sync.runSyncAllProjects((Sync) services, first, second, third, fourth, finished, result);
                break;
            default:
                ((UploadInformation) services).onLocalUpdateProjectsStep(first, second, third, fourth, finished, result);
        }
    }
}
