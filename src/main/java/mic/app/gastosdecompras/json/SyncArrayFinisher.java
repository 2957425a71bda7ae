/*
 * Carries five JSONArrays and a completion callback from one step of a multi-step update to the
 * next. When the previous step reports its Boolean result, they are forwarded unchanged to either
 * Sync or UploadInformation.
 */
package mic.app.gastosdecompras.json;

import org.json.JSONArray;

public final class SyncArrayFinisher implements Services.OnFinished {
    // Selects which callback this instance forwards to.
    public final int kind;
    /**
     * Cast to Sync for kind 0 and to UploadInformation otherwise, so its runtime type must agree
     * with kind.
     */
    public final Services services;
    public final JSONArray first;
    public final JSONArray second;
    public final JSONArray third;
    public final JSONArray fourth;
    public final JSONArray fifth;
    public final Services.OnFinished finished;

    public SyncArrayFinisher(Services services, JSONArray first, JSONArray second, JSONArray third, JSONArray fourth, JSONArray fifth, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.services = services;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.finished = finished;
    }

    @Override
    public void onFinish(Boolean result) {
        // The arrays keep their constructor order in both targets. Swapping them at construction
        // would silently feed the wrong data to the next step.
        switch (kind) {
            case 0:
                Sync.runSyncAllSubUsers((Sync) services, first, second, third, fourth, fifth, finished, result);
                break;
            default:
                ((UploadInformation) services).onLocalUpdateCategoriesStep(first, second, third, fourth, fifth, finished, result);
        }
    }
}
