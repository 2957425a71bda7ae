/*
 * Implements both DialogBackups callbacks for one SearchBackupsOnDevice instance. A chosen backup
 * is passed to onBackupSelected, and a press of the delete button calls openDeleteDialog.
 */
package listeners;

import mic.app.gastosdecompras.dialogs.DialogBackups;
import mic.app.gastosdecompras.files.SearchBackupsOnDevice;
import mic.app.gastosdecompras.models.ModelFileBackup;

public final class SearchBackupsCallbacks implements DialogBackups.OnSelectedListener, DialogBackups.OnButtonDeletePressed {
    public final SearchBackupsOnDevice search;

    public SearchBackupsCallbacks(SearchBackupsOnDevice search) {
        this.search = search;
    }

    @Override
    public final void onBackupSelected(ModelFileBackup modelFileBackup) {
        SearchBackupsOnDevice.onBackupSelected(this.search, modelFileBackup);
    }

    @Override
    public final void onButtonPressed() {
        SearchBackupsOnDevice.openDeleteDialog(this.search);
    }
}
