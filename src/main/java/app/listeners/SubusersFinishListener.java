/*
 * Handles the Boolean result of Services calls for FragmentSubusers. Mode 0 passes it to
 * closeRefresh, and mode 1 updates the adapter only when the result is true.
 */
package app.listeners;

import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.json.Services;

public final class SubusersFinishListener implements Services.OnFinished {
    public final int mode;
    public final FragmentSubusers fragment;

    public SubusersFinishListener(FragmentSubusers fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onFinish(Boolean result) {
        switch (this.mode) {
            case 0:
                this.fragment.closeRefresh(result);
                return;
            case 1:
                if (result) this.fragment.updateAdapter();
                return;
            default:
                // Any mode other than 0 or 1 ignores the result and calls async(false).
                this.fragment.async(false);
                return;
        }
    }
}
