/*
 * Forwards results from the time picker and from the custom date dialog to FragmentAddRecords, so
 * one object can be registered with both dialogs. The hour, minute and second, or the date string,
 * pass through unchanged.
 */
package app.listeners;

import mic.app.gastosdecompras.dialogs.time.RadialPickerLayout;
import mic.app.gastosdecompras.dialogs.time.TimePickerDialog;
import mic.app.gastosdecompras.fragments.FragmentAddRecords;
import mic.app.gastosdecompras.utils.CustomDialog;

public final class AddRecordsPickerListener implements CustomDialog.OnUpdatedDate, TimePickerDialog.OnTimeSetListener {
    public final FragmentAddRecords fragment;

    public AddRecordsPickerListener(FragmentAddRecords fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        this.fragment.handleTimeSet(view, hour, minute, second);
    }

    @Override
    public final void updated(String date) {
        this.fragment.handleDateChanged(date);
    }
}
