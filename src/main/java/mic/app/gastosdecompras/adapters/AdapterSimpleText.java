/*
 * Shows plain text items in the simple text layout, with a check icon at the end of any item whose
 * checked flag is set and no icon otherwise.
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
import mic.app.gastosdecompras.models.ModelSimpleText;

public class AdapterSimpleText extends ArrayAdapter<ModelSimpleText> {

    private final static int LAYOUT_RESOURCE = R.layout.row_simple_text;
    private final Context context;

    public AdapterSimpleText(Context context, List<ModelSimpleText> objects) {
        super(context, LAYOUT_RESOURCE, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        // A row is inflated only when the list offers none to recycle; a recycled row is fully
        // rebound below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        TextView textItem = row.findViewById(R.id.textSimple);

        ModelSimpleText item = getItem(pos);

        if (item != null) {

            textItem.setText(item.getText());

            // Both branches set the end drawable so that a recycled row that once showed the check
            // icon loses it when its new item is unchecked.
            if(item.isChecked()) {
                textItem.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.small_ok,0);
            }else{
                textItem.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
            }
        }

        return row;
    }
}
