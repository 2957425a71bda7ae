/*
 * Fills list rows that show one text with a drawable at its left, both on a single TextView.
 * getView reuses the row the list hands back and inflates a new one only when there is none, then
 * writes the item's text and icon into it.
 */
package mic.app.gastosdecompras.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelImageText;

/**
 * Menu rows: a text with its icon at the left.
 */
public class AdapterImageText extends ArrayAdapter<ModelImageText> {

    private final static int LAYOUT_RESOURCE = R.layout.row_simple_text;

    public AdapterImageText(Context context, List<ModelImageText> objects) {
        super(context, LAYOUT_RESOURCE, objects);
    }

    @NonNull
    @Override
    public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        TextView textItem = row.findViewById(R.id.textSimple);

        ModelImageText item = getItem(pos);

        if (item != null) {
            textItem.setText(item.getText());
            // The icon is a compound drawable on the same TextView, drawn at its own size; a
            // resource of 0 leaves the left side without an image.
            textItem.setCompoundDrawablesWithIntrinsicBounds(item.getResource(), 0, 0, 0);
        }

        return row;
    }
}
