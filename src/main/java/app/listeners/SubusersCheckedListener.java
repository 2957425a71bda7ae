package app.listeners;

import android.widget.CompoundButton;

import mic.app.gastosdecompras.fragments.FragmentSubusers;

/**
 * Mode picks the FragmentSubusers permission a checkbox sets to 1 or 0: 0 and 3 add, 1 and 4
 * update, 2 and any other value delete (the add dialog's boxes, then the update dialog's).
 */
public final class SubusersCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FragmentSubusers fragment;

    public SubusersCheckedListener(FragmentSubusers fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                this.fragment.c_add = isChecked ? 1 : 0;
                return;
            case 1:
                this.fragment.c_update = isChecked ? 1 : 0;
                return;
            case 2:
                this.fragment.c_delete = isChecked ? 1 : 0;
                return;
            case 3:
                this.fragment.c_add = isChecked ? 1 : 0;
                return;
            case 4:
                this.fragment.c_update = isChecked ? 1 : 0;
                return;
            default:
                this.fragment.c_delete = isChecked ? 1 : 0;
                return;
        }
    }
}
