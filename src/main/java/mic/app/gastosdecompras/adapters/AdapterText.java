package mic.app.gastosdecompras.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import mic.app.gastosdecompras.R;

/**
 * Plain text rows, such as the filters of the lists and reports.
 */
public class AdapterText extends ArrayAdapter<String> {

    public AdapterText(Context context, List<String> objects) {
        super(context, R.layout.row_simple_text, R.id.textSimple, objects);
    }
}
