/*
 * Routes list item clicks from three fragments through one AdapterView listener, keyed by the mode
 * chosen at construction. The payload is stored untyped and cast in onItemClick: a Dialog for
 * modes 0 and 1, a List for every other mode. The caller must pair fragment, payload and mode to
 * match, because each branch casts the fragment to a specific class.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.fragments.FragmentUser;

// Forwards list item clicks to the fragment handler selected by mode.
public final class ItemClickRouter implements AdapterView.OnItemClickListener {
    public final int mode; // 0=list records, 1=reports, otherwise user
    public final Fragment fragment;
    public final Object payload;

    public ItemClickRouter(Fragment fragment, Object payload, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.payload = payload;
    }

    /**
     * Suppresses the warning raised by passing the raw List cast to the user handler.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                // Mode 0 goes through a static dispatch method that takes the fragment as its
                // first argument, unlike the instance calls in the other branches.
                FragmentListRecords.dispatchFilterSelected((FragmentListRecords) fragment,
                        (Dialog) payload, parent, view, position, id);
                break;
            case 1:
                ((FragmentReports) fragment).filterItemClick(
                        (Dialog) payload, parent, view, position, id);
                break;
            default:
                ((FragmentUser) fragment).clicksListItems((List) payload, parent, view, position, id);
                break;
        }
    }
}
