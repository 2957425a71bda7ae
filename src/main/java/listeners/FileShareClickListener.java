/*
 * One click listener class serves four FileShare controls, and each instance is fixed to one
 * control by its type. Type 0 calls onSendToClick, 1 calls onFormatImageClick, 2 calls
 * onFormatButtonClick, and any other value calls onShareImageClick.
 */
package listeners;

import android.view.View;

import mic.app.gastosdecompras.files.FileShare;

public final class FileShareClickListener implements View.OnClickListener {
    public final int type;
    public final FileShare fileShare;

    public FileShareClickListener(FileShare fileShare, int type) {
        this.type = type;
        this.fileShare = fileShare;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.fileShare.onSendToClick(view);
                return;
            case 1:
                this.fileShare.onFormatImageClick(view);
                return;
            case 2:
                this.fileShare.onFormatButtonClick(view);
                return;
            // Besides 3, any out-of-range type also lands here.
            default:
                this.fileShare.onShareImageClick(view);
                return;
        }
    }
}
