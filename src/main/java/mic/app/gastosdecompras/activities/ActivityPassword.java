/*
 * Puts a password check in front of the main screen, comparing the input with the "password"
 * preference. A match starts ActivityMain and finishes this activity; a mismatch shows a toast.
 * The recover link opens a dialog asking for an email, and a non-blank entry replaces it with a
 * loading dialog while Insert.sendEmailCode receives the email and the stored password. A toast
 * reports the result. Leaving with back takes two presses within 2 seconds.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;

public class ActivityPassword extends AppCompatActivity {

    // Objects
    private Functions functions;
    /**
     * Builds the recover and loading dialogs.
     */
    private CustomDialog customDialog;
    private SharedPreferences preferences;

    // Variables
    private static final String TAG = "ACTIVITY_PASSWORD";
    /**
     * True for 2000 ms after the first back press; a second press in that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    // PRIVATE METHODS

    private void onPasswordSubmit(EditText editPassword, View v) {
        String sharedPassword = preferences.getString("password", "");
        if (editPassword.getText().toString().equals(sharedPassword)) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.putExtra("password_back", false);
            startActivity(intent);
            // Finishing removes this screen, so back from ActivityMain does not return to the
            // password prompt.
            finish();
        } else {
            Toast.makeText(this,R.string.message_toast_07, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes this activity without starting ActivityMain.
     */
    private void onCloseClick(View v) {
        Intent intent = new Intent(this, ActivityMain.class).putExtra("password_back", true);
        finish();
    }

    private void onRecoverClick(View v) {
        showDialogRecoverPassword();
    }

    private void onEmailCodeSent(Dialog dialog, Boolean success) {
        dialog.dismiss();
        // Dismisses the loading dialog before reporting success or failure in a toast.
        Toast.makeText(this, success ? R.string.message_toast_15 : R.string.email_not_sent, Toast.LENGTH_SHORT).show();
    }

    /**
     * An email that is empty after trimming does nothing and leaves the dialog open.
     */
    void onRecoverConfirm(EditText editEmail, Dialog dialog, View v) {
        String password = preferences.getString("password", "");

        String email = editEmail.getText().toString().trim();
        if (email.length() != 0) {
            dialog.dismiss();
            showDialogLoading(email, password);
        }
    }

    private static void onRecoverCancel(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showDialogLoading(String email, String password) {
        // Shown before the request starts; onEmailCodeSent dismisses it when the result arrives.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_loading);
        dialog.show();

        TextView textMessage = dialog.findViewById(R.id.textLine2);
        textMessage.setText(R.string.message_progress_06);

        new Insert(ActivityPassword.this).sendEmailCode(email, 0, password,
                result -> onEmailCodeSent(dialog, result));
    }

    private void showDialogRecoverPassword() {
        Log.i(TAG, "showDialogRecoverPassword()");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_password);
        EditText editEmail = dialog.findViewById(R.id.editEmail);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);
        buttonOk.setOnClickListener(v -> onRecoverConfirm(editEmail, dialog,v));
        buttonClose.setOnClickListener(v -> onRecoverCancel(dialog, v));
    }

    // PUBLIC METHODS

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and arms the flag; a second press within 2 seconds
        // performs the normal back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            functions.toast(R.string.message_toast_10);

            // Clears the flag, so a later lone press shows the toast again.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        EditText editPassword = findViewById(R.id.editPassword);
        ImageButton imageViewConfirm = findViewById(R.id.buttonOk);
        ImageButton imageViewClose = findViewById(R.id.buttonClose);
        TextView textRecover = findViewById(R.id.textRecover);

        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        preferences = functions.getSharedPreferences();

        imageViewConfirm.setOnClickListener(v -> onPasswordSubmit(editPassword, v));
        imageViewClose.setOnClickListener(this::onCloseClick);
        textRecover.setOnClickListener(this::onRecoverClick);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new SetAnalytics is created on every resume.
        new SetAnalytics(ActivityPassword.this);
    }
}
