/*
 * Runs the Dropbox sign-in step and records its outcome in shared preferences. onCreate starts
 * OAuth2 authentication, which takes the user away from this screen. When the user comes back,
 * onResume reads the token the Dropbox library obtained. It then stores the token together with a
 * linked flag and a continue flag, and shows a success or error message.
 */
package mic.app.gastosdecompras.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.Auth;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityNavClickDispatcher;
import mic.app.gastosdecompras.utils.Functions;

/**
 * Keeps the last created instance in a static field so DropboxV2.close() can finish this screen;
 * onDestroy clears the field.
 */
@SuppressLint("StaticFieldLeak") public class ActivityDropboxLogin extends AppCompatActivity {
    private static final String TAG = "DROPBOX_V2", ACCESS_TOKEN = "ACCESS_KEY";
    private static Activity activityLogin;
    private SharedPreferences preferences;
    private TextView textMessage;
    /**
     * The first onResume follows onCreate at once, before the user has been through
     * authentication, so it is skipped; only a later resume reads the token.
     */
    private boolean isFirstOpen = true;

    private void getAccessToken() {
        String accessToken = Auth.getOAuth2Token();
        // The token is written even when it is null. SharedPreferences treats putString with null
        // as a removal, so a failed sign-in leaves DropboxV2.isLogged returning false.
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
        Log.i(TAG, "getAccessToken(): " + (accessToken != null ? "received" : "null"));

        if (accessToken != null) {
            preferences.edit().putInt("dropbox", 1).apply();
            preferences.edit().putBoolean("dropbox_continue", true).apply();
            textMessage.setText(R.string.message_drive_01);
            // The screen stays open to show the message only when dropbox_show_message is true.
            // DropboxV2.startActivityLogin writes false, so a login started from there closes as
            // soon as a token arrives.
            if (!preferences.getBoolean("dropbox_show_message", false)) finish();
        } else {
            preferences.edit().putInt("dropbox", 0).apply();
            preferences.edit().putBoolean("dropbox_continue", false).apply();
            textMessage.setText(R.string.message_authentication_error);
        }
    }

    public static Activity getInstance() {
        return activityLogin;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_login);
        Log.i(TAG, "Request Dropbox permission.");
        activityLogin = this;
        preferences = new Functions(this).getSharedPreferences();
        textMessage = findViewById(R.id.textMessage);
        ImageButton buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new ActivityNavClickDispatcher(this, 6));
        // This leaves the activity for the authentication flow; coming back triggers the second
        // onResume that calls getAccessToken.
        Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
    }

    @Override public final void onResume() {
        super.onResume();
        if (isFirstOpen)
            isFirstOpen = false;
        else
            getAccessToken();
    }

    @Override protected void onDestroy() {
        // The field is cleared only if it still points here, so a newer login screen created
        // before this one is destroyed keeps its reference.
        if (activityLogin == this) activityLogin = null;
        super.onDestroy();
    }

    // Called by the close button's click listener.
    public static void onButtonCloseClick(ActivityDropboxLogin login, View view) {
        login.finish();
    }

}
