package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentAddRecords;

/**
 * Mode picks the FragmentAddRecords button handler. Values 0 to 3 map to the first through fourth
 * handlers; any other value, including negatives, goes to the fifth.
 */
public final class AddRecordsClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentAddRecords fragment;

    public AddRecordsClickListener(FragmentAddRecords records, int i) {
        this.mode = i;
        this.fragment = records;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FragmentAddRecords.onFirstButtonClick(this.fragment, view);
                return;
            case 1:
                FragmentAddRecords.onSecondButtonClick(this.fragment, view);
                return;
            case 2:
                FragmentAddRecords.onThirdButtonClick(this.fragment, view);
                return;
            case 3:
                FragmentAddRecords.onFourthButtonClick(this.fragment, view);
                return;
            default:
                FragmentAddRecords.onFifthButtonClick(this.fragment, view);
                return;
        }
    }
}
