/*
 * Shows one category name per cursor row in the simple text layout, reading the column through the
 * shared DatabaseV2 helper rather than from the cursor directly.
 */
package mic.app.gastosdecompras.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;

public class AdapterCategories extends CursorAdapter {

    private final DatabaseV2 database;

    public AdapterCategories(Context context, Cursor c, DatabaseV2 database) {
        // Passing true makes CursorAdapter register a content observer and requery the cursor when
        // its data changes, so the list follows edits to the categories.
        super(context, c, true);
        this.database = database;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.row_simple_text, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textCategory = view.findViewById(R.id.textSimple);

        // CursorAdapter has already moved the cursor to the row being bound, so no move call is
        // needed here; the cursor must contain a category_name column.
        String txtCategory = database.getString(cursor, "category_name");

        textCategory.setText(txtCategory);
    }
}
