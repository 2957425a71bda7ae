/*
 * Lists each ModelSubuser's text in the email field of the row_subuser layout, one row per list
 * entry, recycling rows the list hands back.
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
import mic.app.gastosdecompras.models.ModelSubuser;

public class AdapterSubusers extends ArrayAdapter<ModelSubuser> {

    private final static int LAYOUT_RESOURCE = R.layout.row_subuser;

    public AdapterSubusers(Context context, List<ModelSubuser> objects) {
        super(context, LAYOUT_RESOURCE, objects);
    }

    @NonNull
    @Override
    public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            // The inflater comes from the adapter's own context through getContext, since this
            // adapter keeps no separate context field.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        ModelSubuser item = getItem(pos);

        TextView textEmail = row.findViewById(R.id.textEmail);

        // With a null item nothing clears the field, so a recycled row keeps the email text it
        // showed before.
        if (item != null) {
            textEmail.setText(item.getText());
        }

        return row;
    }
}
