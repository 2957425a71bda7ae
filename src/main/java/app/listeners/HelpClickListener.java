/*
 * Routes FragmentHelp clicks by mode: 0 calls the web site handler, and any other value calls the
 * list handler. The clicked view is not passed on.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentHelp;

public final class HelpClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentHelp fragment;

    public HelpClickListener(FragmentHelp fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.onWebSiteClick();
                return;
            default:
                this.fragment.onListClick();
                return;
        }
    }
}
