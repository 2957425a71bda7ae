/*
 * Validates the form, registers the user on the server, logs in with the same email and password,
 * registers the device and returns to ActivityMain. The steps form a callback chain: register
 * calls DatabaseV2.insertUser, whose answer goes to onRegistered, which calls verifyLoginServer,
 * whose answer goes to onLoginResult. A failed validation or a failed login shows a dialog, while
 * a failed registration ends the chain without one.
 */
package mic.app.gastosdecompras.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.utils.CustomDialog;

/**
 * Registration form (name, email and password), opened by ActivityLogin with the extra "email"
 * when a Google account has no user yet. The user is registered on the server through
 * DatabaseV2.insertUser, then logged in, and the app returns to ActivityMain.
 */
public class ActivityRegisterUser extends AppCompatActivity {
    private static final String TAG = "ACTIVITY_REGISTER_USER";

    private CustomDialog customDialog;
    private DatabaseV2 database;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_user);

        customDialog = new CustomDialog(this);
        database = new DatabaseV2(this);

        EditText editName = findViewById(R.id.editName);
        EditText editEmail = findViewById(R.id.editTextEmail);
        EditText editPassword = findViewById(R.id.editTextPassword);
        // Prefilled from the extra; the user can still change it before registering.
        editEmail.setText(getIntent().getStringExtra("email"));

        findViewById(R.id.imageGoBack).setOnClickListener(new ActivityNavClickDispatcher(this, 4));
        findViewById(R.id.buttonRegister).setOnClickListener(new TextDialogClickHandler(this, editName, editEmail, editPassword, 1));
    }

    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }

    public static void onRegisterClick(ActivityRegisterUser activity, EditText editName, EditText editEmail, EditText editPassword, View view) {
        // All three values are trimmed, so leading or trailing spaces in the password are dropped
        // before it is checked and sent.
        activity.register(editName.getText().toString().trim(), editEmail.getText().toString().trim(),
                editPassword.getText().toString().trim());
    }

    // The new user gets a local pk above the stored ones; the server's pk replaces it on the answer
    private void register(String name, String email, String password) {
        Log.i(TAG, "register()");
        if (validations(name, email, password)) {
            // The new user takes the currency of the users row whose pk_user is 0; the cursor is
            // closed as soon as that value is read.
            Cursor cursor = database.getCursorByPk(0, "users", "pk_user");
            int fkCurrency = database.getInteger(cursor, "fk_currency");
            cursor.close();
            // With a highest pk_user of 3, the new user is inserted as 4. The country code comes
            // from the device locale, such as "MX".
            database.insertUser(database.getMax("users", "pk_user") + 1, email, name, password, "",
                    Locale.getDefault().getCountry(), "", " ", fkCurrency, false,
                    registered -> onRegistered(email, password, registered));
        }
    }

    private void onRegistered(String email, String password, boolean registered) {
        // Login is only tried once the server has accepted the new user; otherwise nothing more
        // happens.
        if (registered) {
            database.verifyLoginServer(email, password, 0, this::onLoginResult);
        }
    }

    // Logged in: the device is registered and the app goes back to its main screen
    private void onLoginResult(boolean login) {
        if (login) {
            new Insert(this).jsonInsertDevice();
            Intent intent = new Intent(this, ActivityMain.class);
            // CLEAR_TOP removes the screens stacked above an ActivityMain that is already open, so
            // this form does not stay behind it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            customDialog.createDialog(R.string.user_not_found, "", R.layout.dialog_attention);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own dialog: an empty name,
     * then an email the platform email pattern rejects, then a password under 8 characters. A
     * 7-character password fails, while 8 characters pass.
     */
    private boolean validations(String name, String email, String password) {
        if (name.isEmpty()) {
            customDialog.createDialog(R.string.empty_fields, getString(R.string.user_name), R.layout.dialog_attention);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            customDialog.createDialog(R.string.message_valid_email, "", R.layout.dialog_attention);
            return false;
        } else if (password.length() < 8) {
            customDialog.createDialog(R.string.message_password_length, "", R.layout.dialog_attention);
            return false;
        }
        return true;
    }
}
