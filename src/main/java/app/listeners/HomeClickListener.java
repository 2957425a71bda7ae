package app.listeners;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentHome;

/**
 * Mode picks one of eleven FragmentHome button handlers. Values 0 to 9 map to the first through
 * tenth; any other value, such as 10 or -1, goes to the eleventh. Adding a handler means adding a
 * case before the default.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentHome fragment;

    public HomeClickListener(FragmentHome home, int i) {
        this.mode = i;
        this.fragment = home;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FragmentHome.onFirstButtonClick(this.fragment, view);
                return;
            case 1:
                FragmentHome.onSecondButtonClick(this.fragment, view);
                return;
            case 2:
                FragmentHome.onThirdButtonClick(this.fragment, view);
                return;
            case 3:
                FragmentHome.onFourthButtonClick(this.fragment, view);
                return;
            case 4:
                FragmentHome.onFifthButtonClick(this.fragment, view);
                return;
            case 5:
                FragmentHome.onSixthButtonClick(this.fragment, view);
                return;
            case 6:
                FragmentHome.onSeventhButtonClick(this.fragment, view);
                return;
            case 7:
                FragmentHome.onEighthButtonClick(this.fragment, view);
                return;
            case 8:
                FragmentHome.onNinthButtonClick(this.fragment, view);
                return;
            case 9:
                FragmentHome.onTenthButtonClick(this.fragment, view);
                return;
            default:
                FragmentHome.onEleventhButtonClick(this.fragment, view);
                return;
        }
    }
}
