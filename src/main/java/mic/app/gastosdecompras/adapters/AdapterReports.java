/*
 * Shows one report row per category: the name with its record count in parentheses, and the total
 * amount formatted as currency with an expense or income icon at its end. Icons are loaded through
 * Resources.getDrawable, and the SuppressLint annotation keeps that call from raising a lint
 * warning.
 */
package mic.app.gastosdecompras.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.utils.Currency;

public class AdapterReports extends ArrayAdapter<ModelCategory> {


    private final static int LAYOUT_RESOURCE = R.layout.row_reports;
    private final Context context;
    private final Currency currency;

    public AdapterReports(Context context, List<ModelCategory> objects) {
        super(context, LAYOUT_RESOURCE, objects);
        this.context = context;
        this.currency = new Currency(context);
    }

    @NonNull
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(LAYOUT_RESOURCE, null);
        }


        ModelCategory item = getItem(pos);

        TextView textCategory = row.findViewById(R.id.textCategory);
        TextView textAmount = row.findViewById(R.id.textAmount);

        if (item != null) {
            // Example: category Food with counter 3 gives the label Food (3).
            textCategory.setText(item.getCategory() + " (" + item.getCounter()  + ")");
            textAmount.setText(currency.format(item.getAmount()));
        }

        Drawable incomeIcon = context.getResources().getDrawable(R.drawable.small_income);

        // Only a sign of exactly "-" selects the expense icon and any other sign gets the income
        // icon; unlike the text above, this step reads item without a null check, so the list must
        // hold no null entries.
        textAmount.setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                item.getSign().equals("-") ? context.getResources().getDrawable(R.drawable.small_expense) : incomeIcon, null);

        return row;
    }
}
