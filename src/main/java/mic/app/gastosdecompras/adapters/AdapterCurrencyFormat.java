/*
 * Lists currencies as checkboxes labelled with ISO code and symbol, each checked or not from its
 * model's flag, and reports row taps by position to a ClickList set by the caller. The adapter
 * keeps no selection of its own: a change only shows once the models' flags change and the list is
 * redrawn.
 */
package mic.app.gastosdecompras.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelCurrencies;

public class AdapterCurrencyFormat extends ArrayAdapter<ModelCurrencies> {

    private final static int LAYOUT_RESOURCE = R.layout.row_currency_format;
    private final Context context;
    private ClickList listenerClick;
    private static final String TAG = "ACTIVITY_CURRENCY";

    public AdapterCurrencyFormat(Context context, List<ModelCurrencies> objects) {
        super(context, LAYOUT_RESOURCE, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        // setClickList must be called before any row is tapped, because listenerClick starts out
        // null; the listener is set again on every getView, so a recycled row reports its current
        // position, not the one it first showed.
        row.setOnClickListener(v -> listenerClick.click(pos));

        CheckBox checkBox = row.findViewById(R.id.checkbox);

        ModelCurrencies item = getItem(pos);

        if (item != null) {

            // Example: ISO code USD with symbol $ gives the label USD( $).
            checkBox.setText(item.getIsoCode() + "( " + item.getSymbol() + ")");

            // Both branches set the state explicitly because a recycled row may still carry the
            // checked state of the item it showed before.
            if(item.isChecked()) {
                Log.i(TAG, "checked");
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }

        return row;
    }

    public void setClickList(ClickList clickList){
        this.listenerClick = clickList;
    }

    public interface ClickList {
        void click(int position);
    }
}
