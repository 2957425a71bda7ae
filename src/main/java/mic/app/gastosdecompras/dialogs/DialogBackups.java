/*
 * Shows a list of backup files in a dialog and reports the outcome through callbacks. The caller
 * builds it with newInstance, then calls setType and, if wanted, setOnButtonDeletePressed before
 * it is shown, because onCreateView reads title, type and onButtonDeletePressed once, when the
 * view is made. A tap on a row, the delete button and a cancel each close the dialog; only the tap
 * and the cancel reach OnSelectedListener.
 */
package mic.app.gastosdecompras.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ListItemClickDispatcher;
import mic.app.gastosdecompras.adapters.AdapterFileBackup;
import mic.app.gastosdecompras.models.ModelFileBackup;

/**
 * Lists the backups found on the device or in Dropbox. Choosing one hands it to the
 * OnSelectedListener; closing the list without a choice hands it null. The delete button is shown
 * only when an OnButtonDeletePressed is set.
 */
public class DialogBackups extends DialogFragment {

    public interface OnSelectedListener {
        void onBackupSelected(ModelFileBackup modelFileBackup);
    }

    public interface OnButtonDeletePressed {
        void onButtonPressed();
    }

    private Context context;
    private String email;
    private List<ModelFileBackup> listFiles;
    private OnSelectedListener onSelectedListener;
    private OnButtonDeletePressed onButtonDeletePressed;
    /**
     * String resource id for the heading, passed to setText in onCreateView.
     */
    private int title;
    // One of BackupManager's BACKUP_* codes, passed on to the adapter.
    private int type;

    /**
     * The same listFiles backs the adapter and the lookup in onBackupItemClick, so a row's
     * position picks the matching file.
     */
    public static DialogBackups newInstance(Context context, String email, List<ModelFileBackup> listFiles,
                                            OnSelectedListener onSelectedListener) {
        DialogBackups dialogBackups = new DialogBackups();
        dialogBackups.context = context;
        dialogBackups.email = email;
        dialogBackups.listFiles = listFiles;
        dialogBackups.onSelectedListener = onSelectedListener;
        return dialogBackups;
    }

    public void setType(int title, int type) {
        this.title = title;
        this.type = type;
    }

    public void setOnButtonDeletePressed(OnButtonDeletePressed onButtonDeletePressed) {
        this.onButtonDeletePressed = onButtonDeletePressed;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_backups, container, false);
        TextView titleDialog = view.findViewById(R.id.titleDialog);
        TextView textEmail = view.findViewById(R.id.textEmail);
        ListView listBackups = view.findViewById(R.id.listBackups);
        Button buttonDeleteAll = view.findViewById(R.id.buttonDeleteAll);
        Button buttonClose = view.findViewById(R.id.buttonClose);

        titleDialog.setText(title);
        textEmail.setText(email);
        listBackups.setAdapter(new AdapterFileBackup(context, listFiles, type));
        listBackups.setOnItemClickListener(new ListItemClickDispatcher(this, 1));

        // The button is hidden when no delete listener is set, so its click handler, which calls
        // that listener, can only run when one exists.
        buttonDeleteAll.setVisibility(onButtonDeletePressed == null ? View.GONE : View.VISIBLE);
        buttonDeleteAll.setOnClickListener(v -> {
            // Dismissed before the listener runs; dismiss does not trigger onCancel, so no null
            // selection is reported on this path.
            dismiss();
            onButtonDeletePressed.onButtonPressed();
        });
        // Cancelling, by this button or the back key, reports that no backup was chosen.
        buttonClose.setOnClickListener(v -> getDialog().cancel());
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener must accept null as the no-choice case.
        onSelectedListener.onBackupSelected(null);
    }

    public static void onBackupItemClick(DialogBackups dialogBackups, AdapterView<?> parent, View view, int position, long id) {
        // dismiss, unlike cancel, does not reach onCancel, so the listener hears of this selection
        // once, with the file at the tapped position.
        dialogBackups.dismiss();
        dialogBackups.onSelectedListener.onBackupSelected(dialogBackups.listFiles.get(position));
    }
}
