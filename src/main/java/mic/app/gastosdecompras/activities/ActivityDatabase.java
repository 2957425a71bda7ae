/*
 * Hosts the database screen and hands its content to FragmentDatabase. On first creation it
 * inflates a title-less layout and puts that fragment in the container. The back arrow and the
 * hardware back key both go through onBackPressed(View), which closes the activity with a
 * slide-right animation. It also receives permission results for request code
 * REQUEST_WRITE_PERMISSION: a denial opens a CustomDialog about the permission, a grant shows a
 * toast, and any other code goes to the superclass.
 */
package mic.app.gastosdecompras.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.fragments.FragmentDatabase;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;

public class ActivityDatabase extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * passed to the superclass.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;
    private Functions functions;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_database);
        functions = new Functions(this);

        ImageView imageGoBack = findViewById(R.id.imageGoBack);
        imageGoBack.setOnClickListener(v -> {
            onBackPressed(v);
        });

        // On a re-creation the fragment manager has already restored FragmentDatabase.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setReorderingAllowed(true);
            fragmentTransaction.replace(R.id.fragmentContainer, new FragmentDatabase());
            // commitAllowingStateLoss does not throw if the activity's state was already saved,
            // but the transaction may then be lost.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void onBackPressed(View v) {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the slide-right animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The content view is passed only to fit the method's signature, since
            // onBackPressed(View) never reads it.
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("PERMISIONSS","onRequestPermissionsResult: ");
        if(requestCode == REQUEST_WRITE_PERMISSION){
            // An interrupted request delivers no results: nothing was allowed or denied.
            if(grantResults.length == 0){
                return;
            }
            // Only the first entry is checked, and it belongs to the first permission in the
            // request.
            if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                //dont allow
                new CustomDialog(this).showDialogPermission(1001);
            }else{
                //allow
                functions.toast(R.string.message_toast_12);
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
