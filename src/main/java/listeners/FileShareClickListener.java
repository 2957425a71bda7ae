package listeners;

import android.view.View;

import mic.app.gastosdecompras.files.FileShare;

/**
 * One click listener serves four FileShare buttons. Types 0, 1 and 2 map to send-to, format image
 * and format button; every other value falls through to share image.
 */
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
                FileShare.onSendToClick(this.fileShare, view);
                return;
            case 1:
                FileShare.onFormatImageClick(this.fileShare, view);
                return;
            case 2:
                FileShare.onFormatButtonClick(this.fileShare, view);
                return;
            default:
                FileShare.onShareImageClick(this.fileShare, view);
                return;
        }
    }
}
