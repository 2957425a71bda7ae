/*
 * Forwards a list item click to the handler for one of five screens, chosen by the kind. The
 * adapter's arguments are passed through together with the stored owner, data and window, each
 * cast to what that case expects.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.List;

import mic.app.gastosdecompras.fragments.FragmentHome;
import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentProjects;

public final class ActivityItemClickDispatcher implements AdapterView.OnItemClickListener {
    // Selects which owner and handler the item click is forwarded to.
    public final int kind;
    /**
     * The types depend on kind. data is a List for kinds 0 and 2 and a View for the rest. window
     * is a PopupWindow for kind 2 and a Dialog for all others.
     */
    public final Object owner, data, window;

    public ActivityItemClickDispatcher(int kind, Object owner, Object data, Object window) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.window = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: ActivityCurrencyFormat.decimalSelected((ActivityCurrencyFormat) owner, (List) data, (Dialog) window, parent, view, position, id); break;
            case 1: ((ActivityEditCategories) owner).popupItemClick((View) data, (Dialog) window, parent, view, position, id); break;
            case 2: ((FragmentHome) owner).projectSelected((List) data, (PopupWindow) window, parent, view, position, id); break;
            case 3: FragmentListRecords.dispatchPopupItemClick((FragmentListRecords) owner, (View) data, (Dialog) window, parent, view, position, id); break;
            // Kinds 4 and above, and negative kinds, run doActions with only the position, then
            // dismiss the dialog. If doActions throws, the dialog stays open.
            default: ((FragmentProjects) owner).doActions(position, (View) data); ((Dialog) window).dismiss(); break;
        }
    }
}
