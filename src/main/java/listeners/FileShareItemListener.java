/*
 * Item-click listener that forwards a tapped row to FileShare along with the list and dialog
 * captured at construction. Type 0 calls onFormatItemClick, and any other type calls
 * onShareWayItemClick.
 */
package listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.files.FileShare;

public final class FileShareItemListener implements AdapterView.OnItemClickListener {
    public final int type;
    public final FileShare fileShare;
    /**
     * Held as a raw List and handed on unchanged, so the FileShare handler can index it by the
     * tapped position and dismiss the dialog.
     */
    public final List list;
    public final Dialog dialog;

    public FileShareItemListener(FileShare fileShare, ArrayList list, Dialog dialog, int type) {
        this.type = type;
        this.fileShare = fileShare;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.type) {
            case 0:
                this.fileShare.onFormatItemClick(this.list, this.dialog, parent, view, position, id);
                return;
            default:
                this.fileShare.onShareWayItemClick(this.list, this.dialog, parent, view, position, id);
                return;
        }
    }
}
