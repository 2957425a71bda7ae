package mic.app.gastosdecompras.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelFileBackup;

/**
 * The backups found in one place: file name, then its date and kind (user or automatic).
 */
public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {

    private final static int LAYOUT_RESOURCE = R.layout.row_file_backup;
    // Indexed by the type, which is one of BackupManager's BACKUP_* codes: device, Drive, Dropbox,
    // e-mail and server.
    private final static int[] ICONS = {R.drawable.cellphone_medium, R.drawable.drive_medium,
            R.drawable.dropbox_medium, R.drawable.email_medium, R.drawable.database};
    private final int type;

    public AdapterFileBackup(Context context, List<ModelFileBackup> objects, int type) {
        super(context, LAYOUT_RESOURCE, objects);
        this.type = type;
    }

    @NonNull
    @Override
    public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        TextView textFileName = row.findViewById(R.id.textFileName);
        TextView textFileDate = row.findViewById(R.id.textFileDate);

        ModelFileBackup item = getItem(pos);

        if (item != null) {
            textFileName.setText(item.getFileName());
            textFileName.setCompoundDrawablesWithIntrinsicBounds(ICONS[type], 0, 0, 0);
            // Server backups have a name only, so the second line stays empty.
            textFileDate.setText((item.getFileDate() + " " + item.getFileFormat()).trim());
        }

        return row;
    }
}
