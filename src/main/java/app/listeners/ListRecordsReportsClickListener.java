/*
 * Carries a fixed year, month and day into a click handler shared by FragmentListRecords and
 * FragmentReports. The mode says which kind the stored Fragment is, and the date plus the clicked
 * view go to that fragment's date handler.
 */
package app.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentReports;

public final class ListRecordsReportsClickListener implements View.OnClickListener {
    public final int mode;
    public final Fragment fragment;
    public final int year;
    public final int month;
    public final int day;

    public ListRecordsReportsClickListener(Fragment fragment, int year, int month, int day, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Mode 0 needs a FragmentListRecords and any other mode needs a FragmentReports;
                // otherwise the cast throws ClassCastException.
                FragmentListRecords.dispatchDateClick((FragmentListRecords) this.fragment, this.year, this.month, this.day, view);
                return;
            default:
                ((FragmentReports) this.fragment).dateClick(this.year, this.month, this.day, view);
                return;
        }
    }
}
