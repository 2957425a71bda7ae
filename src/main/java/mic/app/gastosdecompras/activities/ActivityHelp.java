/*
 * Shows the help screen: it inflates a title-less layout and puts FragmentHelp in the container on
 * each onCreate. The back arrow and the hardware back key both close the activity with a
 * slide-right animation. onResume and onDestroy only call the superclass.
 */
package mic.app.gastosdecompras.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.fragments.FragmentHelp;

public class ActivityHelp extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        ImageView imageGoBack = findViewById(R.id.imageGoBack);
        imageGoBack.setOnClickListener(v -> {
            onBackPressed(v);
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.replace(R.id.fragmentContainer, new FragmentHelp());
        // Runs on every onCreate, including re-creation, and replace swaps out whatever fragment
        // the container holds.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void onBackPressed(View view) {
        super.onBackPressed();
        // Set after the activity finishes, so this pair replaces the default exit transition.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The view argument is only there for the signature, since onBackPressed(View) ignores
            // it.
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
