/*
 * Bundles four callback roles for FragmentReports into one object: service completion, swipe
 * refresh, time picked and date updated. Only onFinish depends on mode. The other three forward
 * straight to the fragment, so one instance can be registered with the time picker, the date
 * dialog and the refresh layout alike.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mic.app.gastosdecompras.dialogs.time.RadialPickerLayout;
import mic.app.gastosdecompras.dialogs.time.TimePickerDialog;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.utils.CustomDialog;

// Forwards finish (by mode), refresh, time and date callbacks to FragmentReports.
public final class ReportsCallbackListener implements Services.OnFinished, TimePickerDialog.OnTimeSetListener, CustomDialog.OnUpdatedDate, SwipeRefreshLayout.OnRefreshListener {
    public final int mode; // onFinish: 0=close refresh, otherwise project synced
    public final FragmentReports reports;

    public ReportsCallbackListener(FragmentReports reports, int mode) {
        this.mode = mode;
        this.reports = reports;
    }

    @Override
    public final void onFinish(Boolean result) {
        // Mode 0 closes the refresh with the result; any other value, such as 1, continues the
        // project sync with it.
        switch (mode) {
            case 0:
                reports.closeRefresh(result);
                break;
            default:
                reports.syncProjectStep(result);
                break;
        }
    }

    @Override
    public final void onRefresh() {
        reports.refreshRequested();
    }

    @Override
    public final void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        reports.onTimeSet(view, hour, minute, second);
    }

    /**
     * The date string from the CustomDialog callback is passed to setDate unchanged.
     */
    @Override
    public final void updated(String date) {
        reports.setDate(date);
    }
}
