/*
 * Handles confirm button clicks inside dialogs opened by several screens. It keeps the dialog, a
 * row position and one extra value for the handler to use. Each constructor fixes the target type,
 * and the general constructor lets the caller choose the kind. onClick casts target and extra
 * according to that kind, so kind and stored objects must agree.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.models.ModelSubuser;

public final class DialogClickHandler implements View.OnClickListener {
    // Selects which owner and handler the click is forwarded to.
    public final int kind;
    public final Object target;
    public final Dialog dialog;
    /**
     * The position is passed through unchanged. Kind 0 also passes the EditText, and kind 3 passes
     * the subuser.
     */
    public final int position;
    /**
     * This holds the url String for kinds 1 and 2, the EditText for kind 0 and the ModelSubuser
     * for kind 3.
     */
    public final Object extra;

    /**
     * Callers should pass kind 1 or 2 here. Kind 0 or 3 would cast the Fragment to an activity or
     * to a different fragment class in onClick, and any value above 2 falls to the subuser branch.
     */
    public DialogClickHandler(Fragment fragment, Dialog dialog, int position, String url, int kind) {
        this.kind = kind;
        this.target = fragment;
        this.dialog = dialog;
        this.position = position;
        this.extra = url;
    }

    /**
     * Fixes kind 0, so the category editor's save always receives the dialog, the input and the
     * position.
     */
    public DialogClickHandler(ActivityEditCategories activity, Dialog dialog, EditText input, int position) {
        this.kind = 0;
        this.target = activity;
        this.dialog = dialog;
        this.extra = input;
        this.position = position;
    }

    /**
     * Fixes kind 3. Any kind not listed in onClick also lands on the subuser delete branch.
     */
    public DialogClickHandler(FragmentSubusers fragment, ModelSubuser subuser, int position, Dialog dialog) {
        this.kind = 3;
        this.target = fragment;
        this.extra = subuser;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ((ActivityEditCategories) target).saveClick(dialog, (EditText) extra, position, v); break;
            case 1: FragmentListRecords.dispatchOkClick((FragmentListRecords) target, dialog, position, (String) extra, v); break;
            case 2: ((FragmentReports) target).save(dialog, position, (String) extra); break;
            default: ((FragmentSubusers) target).onDeleteConfirmed((ModelSubuser) extra, position, dialog); break;
        }
    }
}
