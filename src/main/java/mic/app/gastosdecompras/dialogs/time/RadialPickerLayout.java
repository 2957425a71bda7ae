package mic.app.gastosdecompras.dialogs.time;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The picker view of TimePickerDialog, handed to OnTimeSetListener.onTimeSet. It is Android's own
 * TimePicker.
 */
public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
