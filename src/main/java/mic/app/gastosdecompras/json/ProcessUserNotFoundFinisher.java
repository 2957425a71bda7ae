/*
 * Stores every argument that ProcessUserNotFound.insertSubscriptionThen needs, so the subscription
 * insert can run only after a prior asynchronous step reports its Boolean result. Apart from that
 * result, each value is captured at construction and passed through unchanged.
 */
package mic.app.gastosdecompras.json;

import android.content.SharedPreferences;

public final class ProcessUserNotFoundFinisher implements Services.OnFinished {
    public final ProcessUserNotFound found;
    public final String key;
    public final SharedPreferences preferences;
    public final Insert insert;
    public final String label;
    public final int firstValue;
    public final int secondValue;
    public final Services.OnFinished finished;

    public ProcessUserNotFoundFinisher(ProcessUserNotFound found, String key, SharedPreferences preferences, Insert insert, String label, int firstValue, int secondValue, Services.OnFinished finished) {
        this.found = found;
        this.key = key;
        this.preferences = preferences;
        this.insert = insert;
        this.label = label;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.finished = finished;
    }

    @Override
    public void onFinish(Boolean result) {
        // The fifth argument is a fixed literal rather than a field, so every instance passes the
        // same value in that position.
        found.insertSubscriptionThen(key, preferences, insert, label, "", firstValue, secondValue, finished, result);
    }
}
