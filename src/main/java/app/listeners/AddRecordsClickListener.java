/*
 * Routes a click on a FragmentAddRecords control to one of five handlers, chosen by the mode fixed
 * at construction, so a single class serves the time, date, category create, category list and
 * save buttons. The clicked view is passed on in every case.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentAddRecords;

public final class AddRecordsClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentAddRecords fragment;

    public AddRecordsClickListener(FragmentAddRecords fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.handleTimeClick(view);
                return;
            case 1:
                this.fragment.handleDateClick(view);
                return;
            case 2:
                this.fragment.handleCategoryCreateClick(view);
                return;
            case 3:
                this.fragment.handleCategoryListClick(view);
                return;
            // Mode 4, and any value outside 0 to 3, goes to the save handler.
            default:
                this.fragment.handleSaveClick(view);
                return;
        }
    }
}
