package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentDatabase;

/**
 * Mode picks the FragmentDatabase button handler. Values 0 to 2 map to the first three handlers;
 * any other value goes to the fourth.
 */
public final class DatabaseClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentDatabase fragment;

    public DatabaseClickListener(FragmentDatabase database, int i) {
        this.mode = i;
        this.fragment = database;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FragmentDatabase.onFirstButtonClick(this.fragment, view);
                return;
            case 1:
                FragmentDatabase.onSecondButtonClick(this.fragment, view);
                return;
            case 2:
                FragmentDatabase.onThirdButtonClick(this.fragment, view);
                return;
            default:
                FragmentDatabase.onFourthButtonClick(this.fragment, view);
                return;
        }
    }
}
