/*
 * Adapts two callback interfaces onto ActivityMain so one listener object serves both: each
 * onFinish overload passes its flag straight to one ActivityMain method, for the database-opened
 * step and the billing-started step.
 */
package mic.app.gastosdecompras.activities;

import mic.app.gastosdecompras.google.Billing;
import mic.app.gastosdecompras.utils.SetUserPreference;

public final class ActivityMainFinishListener
        implements SetUserPreference.OnFinished, Billing.OnFinished {

    public final ActivityMain activityMain;

    public ActivityMainFinishListener(ActivityMain activityMain) {
        this.activityMain = activityMain;
    }

    @Override
    public final void onFinish(Boolean isFirstLaunch) {
        activityMain.onDatabaseOpened(isFirstLaunch);
    }


    @Override
    public final void onFinish(boolean showAds) {
        activityMain.onBillingStarted(showAds);
    }
}
