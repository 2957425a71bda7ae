/*
 * Runs the login screen: an email and password login, or a Google sign-in, is checked against the
 * server through DatabaseV2, and the result either registers this device or opens user
 * registration. It also drives password recovery as a chain of callbacks and dialogs: verify the
 * email, send a random code by email, check the typed code, then send a new password through
 * Update. The recovery code and the "changeDataSubscription" flag are kept in the shared
 * preferences. The fields are assigned in onCreate, so every handler depends on it having run
 * first.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.SecureRandom;
import java.util.Random;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.GoogleLogin;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.json.Sync;
import mic.app.gastosdecompras.json.Update;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;

public class ActivityLogin extends AppCompatActivity {
    private static final String TAG = "ACTIVITY_LOGIN";

    private EditText editTextPassword;
    private EditText editTextEmail;
    private SharedPreferences preferences;
    private CustomDialog customDialog;
    private DatabaseV2 database;
    private RequestQueue requestQueue;

    /**
     * Used both by the back button in the layout and by onKeyDown, so every back navigation plays
     * the same fade and slide-out animation.
     */
    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One Volley queue per activity; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);

        preferences = new Functions(this).getSharedPreferences();

        TextView textRecoverPassword = findViewById(R.id.textRecoverPassword);
        View imageGoBack = findViewById(R.id.imageGoBack);
        Button buttonLogin = findViewById(R.id.buttonLogin);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextEmail = findViewById(R.id.editTextEmail);
        customDialog = new CustomDialog(this);
        database = new DatabaseV2(this);

        // The Google sign-in result arrives later through onGoogleLoginResult, which logs in in
        // mode 1.
        new GoogleLogin(this, ActivityLogin.this, this::onGoogleLoginResult);

        imageGoBack.setOnClickListener(this::onBackPressed);
        buttonLogin.setOnClickListener(this::onLoginClick);
        textRecoverPassword.setOnClickListener(this::onRecoverPasswordClick);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue before super.onDestroy cancels nothing explicitly but keeps the queue
        // from dispatching further work for a finished activity.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * fromGoogle is ignored; a Google account carries no password, so an empty one is passed with
     * mode 1, and saveLogin skips the field validations.
     */
    void onGoogleLoginResult(Boolean fromGoogle, String email) {
        saveLogin(email, "", 1);
    }

    void onLoginClick(View view) {
        String password = editTextPassword.getText().toString();
        String email = editTextEmail.getText().toString();
        saveLogin(email, password, 0);
    }

    void onRecoverPasswordClick(View view) {
        showDialogRecoverPassword();
    }

    // Verify the account of the user on the server
    public void saveLogin(String email, String password, int mode) {
        Log.i(TAG, "saveLogin()");

        if (mode == 1) {
            database.verifyLoginServer(email, password, mode, exist -> onSaveLoginResult(email, exist));
        } else if (validations(email, password)) {
            database.verifyLoginServer(email, password, mode, this::onSaveLoginUserNotFound);
        }
    }

    private void onSaveLoginResult(String email, boolean exist) {
        if (exist) {
            requestInsert();
        } else {
            startActivityRegister(email);
        }
    }

    void onSaveLoginUserNotFound(boolean login) {
        if (login) {
            requestInsert();
        } else {
            customDialog.createDialog(R.string.user_not_found, "", R.layout.dialog_attention);
        }
    }

    private void startActivityRegister(String email) {
        Intent intent = new Intent(this, ActivityRegisterUser.class);
        intent.putExtra("email", email);
        startActivity(intent);
        finish();
    }

    // Insert info about the local device, asking first about the data subscription when needed
    private void requestInsert() {
        Utilities utilities = new Utilities(this);
        if (utilities.getOwner() == 1) {
            showDialogChangeSubscription();
        } else {
            finish();
        }
        Insert insert = new Insert(this);
        insert.jsonInsertDevice();
    }

    //Validations on text's editText
    private boolean validations(String email, String password) {
        Log.i(TAG, "validations()");

        if (password.isEmpty()) {
            customDialog.createDialog(R.string.empty_fields, getString(R.string.add_password), R.layout.dialog_attention);
            return false;
        } else if (email.isEmpty()) {
            customDialog.createDialog(R.string.empty_fields, getString(R.string.add_email), R.layout.dialog_attention);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            customDialog.createDialog(R.string.message_valid_email, "", R.layout.dialog_attention);
            return false;
        } else if (!password.matches(".*[ ]*.")) {
            customDialog.createDialog(R.string.message_valid_password, "", R.layout.dialog_attention);
            return false;
        } else if (password.length() < 6) {
            customDialog.createDialog(R.string.message_password_length, "", R.layout.dialog_attention);
            return false;
        }
        return true;
    }

    // DIALOGS
    // Dialog to confirm the change of the data subscription
    private void showDialogChangeSubscription() {
        Log.i(TAG, "showDialogChangeSubscription()");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);

        TextView subTitle = dialog.findViewById(R.id.textBody);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        subTitle.setText(R.string.message_login);

        buttonOk.setOnClickListener(view -> onSubscriptionConfirmed(dialog, view));
        buttonClose.setOnClickListener(view -> onSubscriptionDeclined(dialog, view));

        dialog.show();
    }

    // Cancel change data subscription and finish the activity
    void onSubscriptionDeclined(Dialog dialog, View view) {
        preferences.edit().putBoolean("changeDataSubscription", false).apply();
        dialog.dismiss();
        finish();
    }

    // Confirm change data subscription and finish the activity
    void onSubscriptionConfirmed(Dialog dialog, View view) {
        database.changeSubscriptionData(0, 0);
        preferences.edit().putBoolean("changeDataSubscription", true).apply();
        dialog.dismiss();
        finish();
    }

    // Show dialog to insert the email to be recovered
    private void showDialogRecoverPassword() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_password);

        // The layout's editEmail field holds the address whose password should be recovered.
        EditText editEmail = dialog.findViewById(R.id.editEmail);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        buttonOk.setOnClickListener(view -> onRecoverPasswordOkClick(editEmail, dialog, view));
        buttonClose.setOnClickListener(view -> onRecoverPasswordCancel(dialog, view));
    }

    private static void onRecoverPasswordCancel(Dialog dialog, View view) {
        dismissRecoverPasswordDialog(dialog, view);
    }

    private static void dismissRecoverPasswordDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    void onRecoverPasswordOkClick(EditText editEmail, Dialog dialog, View view) {
        String email = editEmail.getText().toString();
        // The loading dialog is built before this dialog is dismissed, so the user moves straight
        // from one dialog to the next.
        showDialogConnecting(email);
        dialog.dismiss();
    }

    // Verify server if email entered is registered and relation with an account
    private void showDialogConnecting(String emailUser) {
        Log.i(TAG, "dialogVerifyEmail()");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_loading);
        TextView subText = dialog.findViewById(R.id.textLine2);
        subText.setText(R.string.send_email_recover_password);

        // verifyEmail reports a status code to onConnectingResult, which also receives the loading
        // dialog so it can dismiss it later.
        Sync sync = new Sync(this);
        sync.verifyEmail(emailUser, found -> onConnectingResult(emailUser, dialog, found));
    }

    // Receive status about connection and email registered
    void onConnectingResult(String email, Dialog dialog, int found) {
        switch (found) {
            case 0: {
                showDialogError(getString(R.string.not_internet));
                dialog.dismiss();
                break;
            }
            case 1: {
                // nextInt(999999 - 20) returns 0 to 999978; adding 20 gives codes from 20 to
                // 999998, so a draw of 0 yields 20 and a draw of 999978 yields 999998.
                Random random = new SecureRandom();
                int code = random.nextInt(999999 - 20) + 20;
                Insert insert = new Insert(this);
                insert.sendEmailCode(email, code, "", recovery -> onConnectingEmailSent(email, dialog, recovery));
                // The code is stored so onCodeConfirmClick can compare it with what the user
                // types; the loading dialog is left open for onConnectingEmailSent to close.
                preferences.edit().putInt("code", code).apply();
                break;
            }
            case 2: {
                showDialogError(getString(R.string.email_not_found_server));
                dialog.dismiss();
                break;
            }
            case 3: {
                showDialogError(getString(R.string.email_not_sent));
                dialog.dismiss();
                break;
            }
        }
    }

    // Show the code dialog once the email with the code was sent
    void onConnectingEmailSent(String email, Dialog dialog, Boolean recovery) {
        if (recovery) {
            showDialogCode(email);
        } else {
            showDialogError(getString(R.string.email_not_sent));
        }
        // The loading dialog from showDialogConnecting is dismissed here whichever way the email
        // send went.
        dialog.dismiss();
    }

    // Show dialog to add received code via email
    private void showDialogCode(String email) {
        // Reuses the recovery layout: its subtitle is replaced with the code prompt and its
        // editEmail field now receives the code.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_password);
        TextView textSubtitle = dialog.findViewById(R.id.textEmail);
        EditText editEmail = dialog.findViewById(R.id.editEmail);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);

        textSubtitle.setText(R.string.text_add_code);
        buttonOk.setOnClickListener(view -> onCodeConfirmClick(editEmail, email, dialog, view));
    }

    // Verify if code is the same that the one received via email
    void onCodeConfirmClick(EditText editCode, String email, Dialog dialog, View view) {
        try {
            // Text that is not an integer, such as an empty field, throws NumberFormatException;
            // the catch logs and reports it, and the code dialog stays open for another try.
            int confirm = Integer.parseInt(editCode.getText().toString());
            if (confirm == preferences.getInt("code", 0)) {
                // The stored code is removed on a match, so the same code cannot open the password
                // dialog again.
                preferences.edit().remove("code").apply();
                showDialogChangePassword(email);
                dialog.dismiss();
            } else {
                Toast.makeText(this, R.string.code_incorrect, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(TAG, "error " + e.getMessage());
        }
    }

    // Show dialog to enter new password and confirm password to be saved
    private void showDialogChangePassword(String email) {
        Log.i(TAG, "dialogChangePassword()");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_password);

        CheckBox checkShow = dialog.findViewById(R.id.checkEnabled);
        EditText editPassword1 = dialog.findViewById(R.id.editPassword1);
        EditText editPassword2 = dialog.findViewById(R.id.editPassword2);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        // The show-password checkbox of the shared password layout is hidden in this dialog.
        checkShow.setVisibility(View.GONE);
        buttonOk.setOnClickListener(view -> onChangePasswordOkClick(editPassword1, editPassword2, email, dialog, view));
        buttonClose.setOnClickListener(view -> onChangePasswordCancel(dialog, view));
    }

    private static void onChangePasswordCancel(Dialog dialog, View view) {
        dismissChangePasswordDialog(dialog, view);
    }

    private static void dismissChangePasswordDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Validate the new password and send it to the server
    void onChangePasswordOkClick(EditText editPassword1, EditText editPassword2, String email, Dialog dialog, View view) {
        // Both entries are trimmed, so leading and trailing spaces are dropped while a space
        // inside the password is still rejected below.
        String password = editPassword1.getText().toString().trim();
        String confirmPassword = editPassword2.getText().toString().trim();

        // Checks in order: empty, contains a space, then equal and longer than 7 characters (at
        // least 8) which sends the update. Otherwise a mismatch is reported before length, so
        // "abc1234" typed twice (7 characters) reaches the length message, while "abcdefgh" and
        // "abcdefgi" report the mismatch.
        if (password.equals("")) {
            customDialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
        } else if (password.contains(" ")) {
            customDialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
        } else if (password.equals(confirmPassword) && password.length() > 7) {
            // The server call is asynchronous through its callback; the dialog stays open until
            // onPasswordChangeResult dismisses it.
            Update update = new Update(this);
            update.jsonUpdatePassword(email, password, success -> onPasswordChangeResult(dialog, success));
        } else if (!password.equals(confirmPassword)) {
            customDialog.createDialog(R.string.password_not_match, "", R.layout.dialog_attention);
        } else if (password.length() < 8) {
            customDialog.createDialog(R.string.message_password_length, "", R.layout.dialog_attention);
        }
    }

    // Receive success about change password methods
    private void onPasswordChangeResult(Dialog dialog, Boolean success) {
        // Success only shows a toast; the user stays on the login screen to sign in with the new
        // password.
        if (success) {
            Toast.makeText(this, R.string.message_toast_01, Toast.LENGTH_SHORT).show();
        } else {
            customDialog.createDialog(R.string.server_error, "", R.layout.dialog_attention);
        }
        dialog.dismiss();
    }

    // Show dialog error message depending of the message sent
    private void showDialogError(String message) {
        // Every recovery error uses this dialog, with a fixed error title and the given message on
        // its first line.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention);

        TextView title = dialog.findViewById(R.id.titleDialog);
        TextView subtitle1 = dialog.findViewById(R.id.textLine1);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);

        title.setText(R.string.title_error);
        subtitle1.setText(message);
        buttonOk.setOnClickListener(view -> onErrorDialogClose(dialog, view));
    }

    private static void onErrorDialogClose(Dialog dialog, View view) {
        dismissErrorDialog(dialog, view);
    }

    private static void dismissErrorDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed(View) with the content view, so it gets the
        // same animation as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            onBackPressed(view);
        }
        // Returns false for every key, including back, after the custom handling above has run.
        return false;
    }

}
