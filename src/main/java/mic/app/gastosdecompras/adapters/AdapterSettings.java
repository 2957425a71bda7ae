/*
 * Builds the rows of the settings list: each row is inflated from row_settings, or taken from the
 * recycled view the list passes in, and then filled with the icon, title and description of the
 * model at that position.
 */
package mic.app.gastosdecompras.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelSettings;

/**
 * One row per option of the settings screen: icon, title and description.
 */
public class AdapterSettings extends ArrayAdapter<ModelSettings> {

    private final static int LAYOUT_RESOURCE = R.layout.row_settings;

    public AdapterSettings(Context context, List<ModelSettings> objects) {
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

        // The three views are looked up on every call, so a recycled row is filled again with the
        // values of its new position.
        ImageView imageIcon = row.findViewById(R.id.imageIcon);
        TextView textTitle = row.findViewById(R.id.textTitle);
        TextView textDescription = row.findViewById(R.id.textDescription);

        ModelSettings item = getItem(pos);

        if (item != null) {
            imageIcon.setImageResource(item.getIcon());
            textTitle.setText(item.getTitle());
            textDescription.setText(item.getDescription());
        }

        return row;
    }
}
