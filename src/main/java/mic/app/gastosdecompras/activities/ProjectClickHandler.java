/*
 * Confirms a choice made in a dialog, either a currency on the currency format screen or a project
 * in the projects list, identified by the row position stored at construction.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentProjects;

public final class ProjectClickHandler implements View.OnClickListener {
    // Selects which owner and handler the click is forwarded to.
    public final int kind;
    public final Object owner;
    public final int position;
    public final Dialog dialog;

    public ProjectClickHandler(Object owner, int position, Dialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: ActivityCurrencyFormat.currencyConfirmed((ActivityCurrencyFormat) owner, position, dialog, view); break;
            // Any nonzero kind casts the owner to FragmentProjects. Its save receives only the
            // position and dialog, not the clicked view.
            default: ((FragmentProjects) owner).save(position, dialog); break;
        }
    }
}
