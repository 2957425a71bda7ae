/*
 * Serves two screens with one click listener. The constructor chosen sets the mode and stores a
 * fragment, a target object and a view whose concrete types match that mode. onClick casts them
 * back, so a mode-0 instance holds FragmentProjects, DatabaseV2 and a search view, while a mode-1
 * instance holds FragmentSubusers, ModelSubuser and an EditText.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.models.ModelSubuser;

// Forwards clicks to the projects or subusers handler; the constructor used sets the mode.
public final class ClickActionListener implements View.OnClickListener {
    public final int mode; // 0=confirm delete project, 1=update OK
    public final Fragment fragment;
    /**
     * Held as Object so both constructors share one field; onClick casts it to DatabaseV2 or
     * ModelSubuser according to mode.
     */
    public final Object target;
    public final int index;
    public final View input;
    public final Dialog dialog;

    public ClickActionListener(FragmentProjects fragment, DatabaseV2 project, int index, View searchView, Dialog deleteDialog) {
        mode = 0;
        this.fragment = fragment;
        target = project;
        this.index = index;
        input = searchView;
        dialog = deleteDialog;
    }

    /**
     * Sets mode 1 and stores the EditText in the shared input field, which is read only when the
     * click happens.
     */
    public ClickActionListener(FragmentSubusers fragment, ModelSubuser data, int index, Dialog wrongDialog, EditText input) {
        mode = 1;
        this.fragment = fragment;
        target = data;
        this.index = index;
        dialog = wrongDialog;
        this.input = input;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ((FragmentProjects) fragment).confirmDeleteProject(
                        (DatabaseV2) target, index, input, dialog, v);
                break;
            default:
                ((FragmentSubusers) fragment).saveUpdate((ModelSubuser) target, index, dialog,
                        ((EditText) input).getText().toString());
                break;
        }
    }
}
