/*
 * Routes clicks from five FragmentReports controls through one listener class, one instance per
 * control, with the mode fixed at construction.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentReports;

// Forwards clicks to the FragmentReports handler selected by mode.
public final class ReportsClickListener implements View.OnClickListener {
    public final int mode; // 0=detail OK, 1=time, 2=graph, 3=share, otherwise filter
    public final FragmentReports reports;

    public ReportsClickListener(FragmentReports reports, int mode) {
        this.mode = mode;
        this.reports = reports;
    }

    @Override
    public final void onClick(View v) {
        // Only mode 0 passes the clicked view on, while the other handlers take no argument. Any
        // value from 4 upward or below 0 opens the filter dialog.
        switch (mode) {
            case 0:
                reports.detailOkClick(v);
                break;
            case 1:
                reports.showDialogTime();
                break;
            case 2:
                reports.startActivityGraph();
                break;
            case 3:
                reports.exportList();
                break;
            default:
                reports.showDialogFilter();
                break;
        }
    }
}
