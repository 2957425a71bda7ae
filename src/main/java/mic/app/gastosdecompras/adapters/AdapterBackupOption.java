package mic.app.gastosdecompras.adapters;

import android.content.Context;

import java.util.List;

import mic.app.gastosdecompras.models.ModelImageText;

/**
 * The places a backup can be made to or searched in (device, Drive, Dropbox, e-mail), each with
 * its icon, in the rows of AdapterImageText.
 */
public class AdapterBackupOption extends AdapterImageText {

    public AdapterBackupOption(Context context, List<ModelImageText> objects) {
        super(context, objects);
    }
}
