/*
 * Connects the category editor's back, add and income or expense tab buttons to the activity's
 * instance handlers.
 */
package mic.app.gastosdecompras.activities;

import android.view.View;

public final class EditCategoriesClickHandler implements View.OnClickListener {
    // Selects which button handler is called.
    public final int kind;
    public final ActivityEditCategories activity;

    public EditCategoriesClickHandler(ActivityEditCategories activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: activity.onBackPressed(v); break;
            case 1: activity.addClick(v); break;
            case 2: activity.incomeTabClick(v); break;
            // Kind 3 and any other unlisted value select the expense tab.
            default: activity.expenseTabClick(v); break;
        }
    }
}
