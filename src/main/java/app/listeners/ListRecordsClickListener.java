/*
 * Routes FragmentListRecords clicks through the fragment's static dispatch methods and passes the
 * fragment explicitly. Mode 0 is the filter button, 1 is share, and any other value is the time
 * control.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentListRecords;

public final class ListRecordsClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentListRecords fragment;

    public ListRecordsClickListener(FragmentListRecords fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FragmentListRecords.dispatchFilterClick(this.fragment, view);
                return;
            case 1:
                FragmentListRecords.dispatchShareClick(this.fragment, view);
                return;
            // The clicked view is forwarded unchanged in all three branches.
            default:
                FragmentListRecords.dispatchTimeClick(this.fragment, view);
                return;
        }
    }
}
