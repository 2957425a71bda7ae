// Stand-in for the app's AdMob interstitial wrapper (mic.app.gastosdecompras.ads): shows no ad.
// Only the members ActivityMain calls.
package mic.app.gastosdecompras.ads;

import android.app.Activity;

public class InterstitialManager {
    public InterstitialManager(Activity activity) {
    }

    public void requestNewInterstitial(int adUnitId) {
    }

    public void showInterstitial() {
    }
}
