/*
 * Binds transaction records from a cursor into one of two row layouts chosen by sizeText: SMALL
 * uses a compact layout with a short date, NORMAL a full layout with the full date and the time.
 * Each row also shows category, detail, the amount formatted as currency and an income or expense
 * icon picked from the sign column. Date and money formatting go through one Functions and one
 * Currency instance built with the adapter.
 */
package mic.app.gastosdecompras.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.Functions;

public class AdapterList extends CursorAdapter {

    /**
     * Expected to be SMALL (0) or NORMAL (1); newView picks the full layout for any value other
     * than SMALL.
     */
    private final int sizeText;
    private static final int SMALL = 0;
    private static final int NORMAL = 1;
    private final Currency currency;
    private final Functions functions;
    private static final String TAG = "ADAPTER_LIST";
    private final DatabaseV2 database;

    public AdapterList(Context context, Cursor c, int sizeText, DatabaseV2 database) {
        // True makes the adapter watch the cursor and requery it when the underlying data changes.
        super(context, c, true);
        functions = new Functions(context);
        this.sizeText = sizeText;
        currency = new Currency(context);
        this.database = database;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (sizeText == SMALL) {
            return inflater.inflate(R.layout.row_records_small, null);
        } else {
            return inflater.inflate(R.layout.row_records, null);
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Log.i(TAG, "bindView: ");
        TextView textDate = view.findViewById(R.id.textDate);
        TextView textCategory = view.findViewById(R.id.textCategory);
        TextView textPrice = view.findViewById(R.id.textAmount);
        TextView textDetail = view.findViewById(R.id.textDetail);

        String txtDate = database.getString(cursor, "date");
        String txtCategory = database.getString(cursor, "category_name");
        String txtDetail = database.getString(cursor, "detail");
        double price = database.getDouble(cursor, "amount");
        String sign = database.getString(cursor, "sign");

        Log.i(TAG, "date " + txtDate);

        // Stays empty for SMALL rows, which show only the short date from getDateToDisplay and
        // never read the time column.
        String txtDateTime = "";

        if (sizeText == NORMAL) {
            String txtTime = database.getString(cursor, "time");
            txtDateTime = functions.getCompleteDate(txtDate) + " - " + functions.getTimeToDisplay(txtTime);
        }

        textDate.setText(sizeText == SMALL ? functions.getDateToDisplay(txtDate) : txtDateTime);
        textCategory.setText(txtCategory);
        textPrice.setText(currency.format(price));
        textDetail.setText(txtDetail);

        // The icon goes in the right-hand drawable slot; only an exact "+" counts as income, so
        // any other sign value shows the expense icon.
        textPrice.setCompoundDrawablesWithIntrinsicBounds(0,
                0,
                sign.equals("+") ? R.drawable.small_income : R.drawable.small_expense,
                0);
    }


}
