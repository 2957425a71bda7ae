/*
 * Shows project names in the simple text layout, marking each model flagged as selected with a
 * check icon at the end of its row.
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
import mic.app.gastosdecompras.models.ModelProjectSelector;

public class AdapterProjectSelector extends ArrayAdapter<ModelProjectSelector> {

    private final Context context;

    public AdapterProjectSelector(Context context, List<ModelProjectSelector> objects) {
        super(context, R.layout.row_simple_text, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        // A recycled row is reused as it is, so both branches below must set the drawable;
        // otherwise a check icon from an earlier item would stay on a row that is not selected.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_simple_text, null);
        }

        TextView textProject = row.findViewById(R.id.textSimple);

        // getItem returns the list element at pos; only a null entry in the list skips the
        // binding, leaving the row with its old text.
        ModelProjectSelector item = getItem(pos);

        if (item != null) {

            textProject.setText(item.getName());

            if(item.isSelected()) {
                textProject.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.small_ok,0);
            }else{
                textProject.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
            }
        }

        return row;
    }
}
