package mic.app.gastosdecompras.dialogs.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Time picker shown through Activity.getFragmentManager(). OK hands the hour (0-23) and minute to
 * the listener; the last argument, the second, is always 0.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    /**
     * The hour comes in 12-hour form with amPm (Calendar.AM or Calendar.PM), as the callers read it
     * from a stored time; an hour of 12 or more is already a 24-hour value.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hour, int minute,
                                               boolean is24HourMode, int amPm) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = amPm == Calendar.PM && hour < 12 ? hour + 12 : hour;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        callback.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(), 0))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
