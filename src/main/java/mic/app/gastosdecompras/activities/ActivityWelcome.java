package mic.app.gastosdecompras.activities;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Welcome screen. Nothing in the app starts it; its start button leads to ActivityMain.
 */
public class ActivityWelcome extends AppCompatActivity {

    public static void onStartClick(ActivityWelcome activity, View view) {
        activity.startActivity(new Intent(activity, ActivityMain.class));
        activity.finish();
    }
}
