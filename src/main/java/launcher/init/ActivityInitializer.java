package launcher.init;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.activities.ActivityPassword;
import mic.app.gastosdecompras.utils.Functions;

/**
 * First step of ActivityMain.onCreate: with the app lock on (FragmentSettings stores
 * password_enabled and password), the start goes to ActivityPassword, unless this start is the
 * one ActivityPassword made after the right password (extra password_back = false).
 */
public final class ActivityInitializer {

    private static final String TAG = "ACTIVITY_INITIALIZER";

    public static void init(ActivityMain activity) {
        SharedPreferences preferences = new Functions(activity).getSharedPreferences();
        boolean locked = preferences.getBoolean("password_enabled", false);
        if (locked && activity.getIntent().getBooleanExtra("password_back", true)) {
            Log.i(TAG, "init(): app lock on");
            activity.startActivity(new Intent(activity, ActivityPassword.class));
            activity.finish();
        }
    }
}
