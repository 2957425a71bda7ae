/*
 * Handles a list item tap in a dialog for either FragmentDatabase or FragmentSubusers. The
 * constructor that was used fixes the mode, and the tapped position plus the stored value go to
 * that fragment.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import mic.app.gastosdecompras.fragments.FragmentDatabase;
import mic.app.gastosdecompras.fragments.FragmentSubusers;

public final class DatabaseSubusersItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Fragment fragment;
    public final Dialog dialog;
    public final int value;

    /**
     * Mode 0 needs a FragmentDatabase, because onItemClick casts the stored fragment to that type.
     */
    public DatabaseSubusersItemClickListener(FragmentDatabase fragment, Dialog dialog, int value) {
        this.mode = 0;
        this.fragment = fragment;
        this.dialog = dialog;
        this.value = value;
    }

    /**
     * The different parameter order is what tells this constructor apart from the other one; mode
     * 1 later casts to FragmentSubusers.
     */
    public DatabaseSubusersItemClickListener(int value, Dialog dialog, FragmentSubusers fragment) {
        this.mode = 1;
        this.fragment = fragment;
        this.value = value;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.mode) {
            case 0:
                // For FragmentDatabase the dialog closes before execute(value, position) runs. For
                // FragmentSubusers, doActions(position, value) runs first and the dialog closes
                // afterwards.
                this.dialog.dismiss();
                ((FragmentDatabase) this.fragment).execute(this.value, position);
                return;
            default:
                ((FragmentSubusers) this.fragment).doActions(position, this.value);
                this.dialog.dismiss();
                return;
        }
    }
}
