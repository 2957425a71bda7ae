/*
 * Forwards list item clicks from eight different lists to their owners, choosing the owner by the
 * kind set at construction. The target is cast per case, and each case passes only what its
 * handler takes, whether the view, the position or the full adapter arguments.
 */
package mic.app.gastosdecompras.activities;

import android.view.View;
import android.widget.AdapterView;

import mic.app.gastosdecompras.dialogs.DialogBackups;
import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.fragments.FragmentSettings;
import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.google.DriveV3;

public final class ListItemClickDispatcher implements AdapterView.OnItemClickListener {
    // Selects which owner and handler the item click is forwarded to.
    public final int kind;
    public final Object target;

    public ListItemClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            // Kinds 0 and 3 open a popup anchored to the clicked row's view. Kinds 4 and 6 use
            // only the position.
            case 0: ((ActivityEditCategories) target).popupMenu(view); break;
            case 1: DialogBackups.onBackupItemClick((DialogBackups) target, parent, view, position, id); break;
            case 2: FragmentListRecords.dispatchListItemClick((FragmentListRecords) target, parent, view, position, id); break;
            case 3: ((FragmentProjects) target).popupMenu(view); break;
            case 4: ((FragmentReports) target).showDialogDetail(position); break;
            case 5: FragmentSettings.settingClicked((FragmentSettings) target, parent, view, position, id); break;
            case 6: ((FragmentSubusers) target).popupMenu(position); break;
            // Kind 7 and any unknown value download from Drive. The clicked position indexes
            // listFiles directly, so the list rows must line up one to one with that list.
            default: ((DriveV3) target).startDownload(((DriveV3) target).listFiles.get(position).getFileName(), ((DriveV3) target).listFiles.get(position).getFileId()); break;
        }
    }
}
