package app.listeners;

import android.widget.CompoundButton;

import mic.app.gastosdecompras.fragments.FragmentSubusers;

/**
 * Mode picks the FragmentSubusers switch handler. Values 0 to 4 map to the first through fifth
 * handlers; any other value goes to the sixth. The button and its new checked state are passed
 * through unchanged.
 */
public final class SubusersCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FragmentSubusers fragment;

    public SubusersCheckedListener(FragmentSubusers subusers, int i) {
        this.mode = i;
        this.fragment = subusers;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                FragmentSubusers.onFirstSwitchChanged(this.fragment, compoundButton, z);
                return;
            case 1:
                FragmentSubusers.onSecondSwitchChanged(this.fragment, compoundButton, z);
                return;
            case 2:
                FragmentSubusers.onThirdSwitchChanged(this.fragment, compoundButton, z);
                return;
            case 3:
                FragmentSubusers.onFourthSwitchChanged(this.fragment, compoundButton, z);
                return;
            case 4:
                FragmentSubusers.onFifthSwitchChanged(this.fragment, compoundButton, z);
                return;
            default:
                FragmentSubusers.onSixthSwitchChanged(this.fragment, compoundButton, z);
                return;
        }
    }
}
