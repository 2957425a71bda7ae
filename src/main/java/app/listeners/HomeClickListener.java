/*
 * Dispatches every clickable control on FragmentHome through one class, keyed by the mode chosen
 * when the listener is created. Each case passes the clicked view to the matching fragment method
 * and returns.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentHome;

public final class HomeClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentHome fragment;

    public HomeClickListener(FragmentHome fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 9 map, in order, to spinner, add income, add expense, list, reports,
        // projects, settings, pro, about and login.
        switch (this.mode) {
            case 0:
                this.fragment.spinnerClicked(view);
                return;
            case 1:
                this.fragment.addIncomeClicked(view);
                return;
            case 2:
                this.fragment.addExpenseClicked(view);
                return;
            case 3:
                this.fragment.listClicked(view);
                return;
            case 4:
                this.fragment.reportsClicked(view);
                return;
            case 5:
                this.fragment.projectsClicked(view);
                return;
            case 6:
                this.fragment.settingsClicked(view);
                return;
            case 7:
                this.fragment.proClicked(view);
                return;
            case 8:
                this.fragment.aboutClicked(view);
                return;
            case 9:
                this.fragment.loginClicked(view);
                return;
            // Mode 10, and any value not matched above, calls the website handler.
            default:
                this.fragment.websiteClicked(view);
                return;
        }
    }
}
