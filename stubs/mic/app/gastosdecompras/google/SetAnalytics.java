// Stand-in for the app's analytics wrapper (mic.app.gastosdecompras.google.SetAnalytics): sends
// nothing. Only the members the app calls.
package mic.app.gastosdecompras.google;

import android.content.Context;

public class SetAnalytics {
    public SetAnalytics(Context context) {
    }

    public void setTracker(String value, String category) {
    }
}
