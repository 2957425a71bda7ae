package app.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentReports;

/**
 * Shared by two fragments. The mode is the last constructor argument, while the first three ints
 * are forwarded unchanged in their given order.
 */
public final class ListRecordsReportsClickListener implements View.OnClickListener {
    public final int mode;
    public final Fragment fragment;
    public final int first;
    public final int second;
    public final int third;

    public ListRecordsReportsClickListener(Fragment fragment, int i, int i2, int i3, int i4) {
        this.mode = i4;
        this.fragment = fragment;
        this.first = i;
        this.second = i2;
        this.third = i3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Mode 0 requires a FragmentListRecords, and any other mode requires a FragmentReports. A
        // mismatched pair throws ClassCastException on click.
        switch (this.mode) {
            case 0:
                FragmentListRecords.dispatchDateClick((FragmentListRecords) this.fragment, this.first, this.second, this.third, view);
                return;
            default:
                ((FragmentReports) this.fragment).dateClick(this.first, this.second, this.third, view);
                return;
        }
    }
}
