// Stand-in for the app's AdMob banner wrapper (mic.app.gastosdecompras.ads): no ad SDK is used
// here, so it shows no ad. Only the members ActivityMain calls.
package mic.app.gastosdecompras.ads;

import android.app.Activity;

public class BannerManager {
    public BannerManager(Activity activity) {
    }

    public void initializeAdMob() {
    }

    public void setBanner(int adUnitId) {
    }

    public void setPause() {
    }

    public void setResume() {
    }

    public void setDestroy() {
    }
}
