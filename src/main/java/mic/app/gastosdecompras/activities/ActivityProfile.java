/*
 * Shows a tab strip over one fragment container, starting with FragmentUser, which its own tab
 * also shows. The sub-users tab is hidden unless the current user is the owner. When tapped, it
 * shows FragmentSubusers if the subscription is paid and a plan-required dialog otherwise. The
 * back arrow and the back key both leave with a slide animation.
 */
package mic.app.gastosdecompras.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.fragments.FragmentSubusers;
import mic.app.gastosdecompras.fragments.FragmentUser;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;

/**
 * Hosts FragmentUser and, for the owner of a paid subscription, FragmentSubusers. Started by the
 * Profile row of FragmentSettings.
 */
public class ActivityProfile extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_profile);

        findViewById(R.id.imageGoBack).setOnClickListener(new ActivityNavClickDispatcher(this, 3));
        findViewById(R.id.tabUser).setOnClickListener(v -> setFragment(new FragmentUser()));
        View tabSubusers = findViewById(R.id.tabSubusers);
        tabSubusers.setOnClickListener(v -> onSubusersClick());
        // Sub-users belong to the owner's subscription
        if (!new Utilities(this).isOwner()) tabSubusers.setVisibility(View.GONE);

        setFragment(new FragmentUser());
    }

    private void onSubusersClick() {
        if (new Functions(this).isSubscriptionPaid()) {
            setFragment(new FragmentSubusers());
        } else {
            new CustomDialog(this).showDialogPlanRequired();
        }
    }

    /**
     * Each tab replaces the container's fragment, so only one is shown at a time;
     * commitAllowingStateLoss lets the swap go through even after the state is saved, in which
     * case that change is not restored.
     */
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragmentContainer, fragment)
                .commitAllowingStateLoss();
    }

    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key takes the same animated close as the back arrow; the content view is
            // passed only to fit the signature.
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
