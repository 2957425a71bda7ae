/*
 * Lists projects from a cursor, each row showing the project name with an active or inactive icon
 * on its left and the initial balance formatted as currency. The selected column drives the icon,
 * and only the value 1 counts as active.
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
import mic.app.gastosdecompras.utils.Currency;

public class AdapterProjects extends CursorAdapter {

    private final DatabaseV2 database;
    private final Currency currency;

    public AdapterProjects(Context context, Cursor c, DatabaseV2 database) {
        // Passing true makes the adapter requery the cursor when its content changes, so edits to
        // the projects data refresh the list.
        super(context, c, true);
        currency = new Currency(context);
        this.database = database;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(R.layout.row_projects, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView textProject = view.findViewById(R.id.textProjectName);
        TextView textProjectInitialBalance = view.findViewById(R.id.textInitialBalance);

        String txtProject = database.getString(cursor, "project_name");
        int selected = database.getInteger(cursor, "selected");
        double initialBalance = database.getDouble(cursor, "initial_balance");

        // Any selected value other than 1, such as 0, shows the inactive icon; the icon sits in
        // the left-hand drawable slot.
        if (selected == 1) {
            textProject.setCompoundDrawablesWithIntrinsicBounds(R.drawable.active, 0, 0, 0);
        } else {
            textProject.setCompoundDrawablesWithIntrinsicBounds(R.drawable.inactive, 0, 0, 0);
        }

        textProject.setText(txtProject);
        textProjectInitialBalance.setText(currency.format(initialBalance));
    }
}
