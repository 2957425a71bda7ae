/*
 * Lets FragmentListRecords register a single object with the date dialog, the record-deletion
 * dialog, Services calls, swipe refresh and the time picker. Every callback forwards to a static
 * dispatch method on the fragment and passes the fragment explicitly.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mic.app.gastosdecompras.dialogs.time.RadialPickerLayout;
import mic.app.gastosdecompras.dialogs.time.TimePickerDialog;
import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.utils.CustomDialog;

public final class ListRecordsListener implements CustomDialog.OnUpdatedDate, Services.OnFinished, SwipeRefreshLayout.OnRefreshListener, CustomDialog.OnFinished, TimePickerDialog.OnTimeSetListener {
    public final int mode;
    public final FragmentListRecords fragment;

    public ListRecordsListener(FragmentListRecords fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * This is the CustomDialog.OnFinished callback; its flag goes to the record-deleted handler
     * whatever the mode.
     */
    @Override
    public final void finished(boolean finished) {
        FragmentListRecords.dispatchRecordDeleted(this.fragment, finished);
    }

    @Override
    public final void onFinish(Boolean result) {
        // Only Services completion depends on mode: 1 syncs the project, and any other value,
        // including 0, goes to the close-refresh handler.
        switch (this.mode) {
            case 1:
                FragmentListRecords.dispatchSyncProject(this.fragment, result);
                return;
            default:
                FragmentListRecords.dispatchCloseRefresh(this.fragment, result);
                return;
        }
    }

    @Override
    public final void onRefresh() {
        // Swipe refresh, time and date callbacks ignore mode and always reach the same dispatch
        // method.
        FragmentListRecords.dispatchRefresh(this.fragment);
    }

    @Override
    public final void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        FragmentListRecords.dispatchTimeSet(this.fragment, view, hour, minute, second);
    }

    @Override
    public final void updated(String date) {
        FragmentListRecords.dispatchDateChanged(this.fragment, date);
    }
}
