/*
 * Routes RadioGroup selection changes to one of two static FragmentSettings handlers, passing the
 * fragment, the group and the checked id.
 */
package app.listeners;

import android.widget.RadioGroup;

import mic.app.gastosdecompras.fragments.FragmentSettings;

// Forwards radio group changes to the FragmentSettings handler selected by mode.
public final class SettingsCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode; // 0=date format, otherwise time format
    public final FragmentSettings settings;

    public SettingsCheckedChangeListener(FragmentSettings settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Mode 0 handles the date-format group; any other mode treats the change as a time-format
        // selection.
        switch (mode) {
            case 0:
                FragmentSettings.dateFormatChecked(settings, group, checkedId);
                break;
            default:
                FragmentSettings.timeFormatChecked(settings, group, checkedId);
                break;
        }
    }
}
