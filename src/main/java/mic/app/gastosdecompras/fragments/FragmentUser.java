/*
 * Shows and edits the signed-in account. onCreateView reads the user key, table, key column and
 * subscription key through ValidationGetPk, then fills the name and email fields from the local
 * DatabaseV2 row and shows the subscription end date. Saving a name, email or password writes the
 * local row first, then sends an Update request; the owner flag picks the account-owner request or
 * the sub-user request. Deleting the account asks the server through Delete, and only on success
 * runs logOut, which zeroes the stored user keys, detaches local projects and categories from the
 * old subscription and opens the login screen. The cursor field is shared: dataSetText leaves it
 * on the subscription row, getCursorSubUser swaps it for the sub-user row, and onDestroy closes
 * whichever one is still held.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityLogin;
import mic.app.gastosdecompras.adapters.AdapterFileBackup;
import mic.app.gastosdecompras.files.BackupManager;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.json.BackupsServer;
import mic.app.gastosdecompras.json.Delete;
import mic.app.gastosdecompras.json.Update;
import mic.app.gastosdecompras.models.ModelFileBackup;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

public class FragmentUser extends Fragment {

    private static final String TAG = "FRAGMENT_USER";
    private DatabaseV2 database;
    private BackupsServer backupsServer;

    private CustomDialog customDialog;
    /**
     * Holds at most one open cursor at a time. dataSetText and getCursorSubUser close the current
     * one before reopening it.
     */
    private Cursor cursor;
    private Activity activity;
    private Context context;

    private EditText editName, editEmail, editPassword;
    private TextView textSubscription, dateSubscriptionFinish;

    /**
     * pk is the key of the row in table/column. An owner value of 1 selects the account-owner
     * requests, and any other value selects the sub-user path.
     */
    private int pk, owner;
    /**
     * add, update and delete are the sub-user permission columns loaded by getCursorSubUser.
     * updateNameEmail sends them back unchanged with the new email.
     */
    private int fk_subscription, add, update, delete;
    /**
     * These defaults are replaced by getPk with whatever ValidationGetPk reports, so the queries
     * may target the sub-user table instead.
     */
    private String table = "users";
    private String column = "pk_user";
    /**
     * Counts clicks on the subscription text. It is never reset, so once it reaches 3 every later
     * click fetches the backup list.
     */
    private int counter;

    public FragmentUser() {
        super(R.layout.fragment_user);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        // Built from the context saved in onAttach. The next two lines then refresh activity and
        // context from the fragment's own getters.
        database = new DatabaseV2(context);
        activity = FragmentUser.this.getActivity();
        context = getContext();
        customDialog = new CustomDialog(context);

        backupsServer = new BackupsServer(context);

        editName = view.findViewById(R.id.editName);
        editEmail = view.findViewById(R.id.editEmail);
        dateSubscriptionFinish = view.findViewById(R.id.dateSubscriptionFinish);
        TextView buttonPassword = view.findViewById(R.id.buttonChangePassword);
        buttonPassword.setOnClickListener(v -> showDialogPassword());
        Button buttonUpdate = view.findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(v -> updateNameEmail());
        textSubscription = view.findViewById(R.id.textSubscriptionFinish);
        textSubscription.setOnClickListener(v -> clicksListBackups());
        view.findViewById(R.id.buttonDeleteUserAccount).setOnClickListener(v -> showDialogDeleteUserAccount());

        // Must run before dataSetText, which queries with pk, table, column and fk_subscription.
        getPk();

        dataSetText();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }

    /**
     * Copies all five values from ValidationGetPk into the fields that the rest of the fragment
     * uses for queries and requests.
     */
    private void getPk() {
        Log.i(TAG, "getPk()");
        ValidationGetPk validationGetPk = new ValidationGetPk(context);
        pk = validationGetPk.getPk();
        table = validationGetPk.getTable();
        column = validationGetPk.getColumn();
        fk_subscription = validationGetPk.getPk_subscription();
        owner = validationGetPk.getOwner();
    }

    /**
     * Refreshes only pk and owner, so after logOut zeroes the stored keys setPermissions sees the
     * new values. table, column and fk_subscription keep their earlier values.
     */
    private void userPk() {
        Log.i(TAG, "userPk()");
        ValidationGetPk validationGetPk = new ValidationGetPk(context);
        pk = validationGetPk.getPk();
        owner = validationGetPk.getOwner();
    }

    private void dataSetText() {
        Log.i(TAG, "dataSetText()");
        Functions functions = new Functions(context);

        // Reads name and email from the user row found by pk in the table and column chosen by
        // getPk.
        cursor = database.getCursorByPk(pk, table, column);
        final String name = database.getString(cursor, "name");
        final String email = database.getString(cursor, "email");

        editName.setText(name);

        editEmail.setText(email);

        cursor.close();
        // The cursor field now points at the subscription row instead of the user row; an account
        // without a subscription has none.
        cursor = database.getCursorByPk(fk_subscription, "subscriptions", "pk_subscription");
        // With no matching row, an empty string is passed to getDateToDisplay.
        final String subscriptionFinish = cursor.getCount() > 0 ? database.getString(cursor, "subscription_finish") : "";

        dateSubscriptionFinish.setText(functions.getDateToDisplay(subscriptionFinish));
        // The label comes from Functions.isSubscriptionPaid, not from the date just shown, so the
        // two are decided independently.
        if (!functions.isSubscriptionPaid()) {
            textSubscription.setText(getText(R.string.subscription_ended));
        } else {
            textSubscription.setText(getText(R.string.subscription_finish));
        }
    }

    // The backups list opens only after the fourth click
    public void clicksListBackups() {
        // Trace: the first three clicks raise counter from 0 to 3. The fourth click sees 3 and
        // calls getListBackups, and the dialog opens only if the callback reports true.
        if (counter < 3) {
            counter++;
        } else {
            backupsServer.getListBackups((result, list) -> {
                if (result) showDialogBackup(list);
            });
        }
    }

    public void updateNameEmail() {
        Log.i(TAG, "updateNameEmail()");

        String nameStr = editName.getText().toString().trim();
        String emailStr = editEmail.getText().toString().trim();

        // Nothing is written or sent unless both trimmed values pass validations.
        if (validations(emailStr, nameStr)) {
            // The last argument picks the field; in this class 1 is used for the name, 3 for the
            // email and 2 for the password.
            database.updateNamePasswordEmail(pk, table, column, nameStr, 1);
            database.updateNamePasswordEmail(pk, table, column, emailStr, 3);
            // An owner sends name and email in one request tagged "email". A sub-user sends the
            // email with an empty password plus the permission flags reloaded by getCursorSubUser.
            if (owner == 1) {
                // Update in list users
                new Update(context).jsonUpdateUserName(pk, nameStr, emailStr, "email");
            } else {
                // Update the sub_users
                getCursorSubUser();
                new Update(context).jsonUpdateSubUsers(pk, emailStr, "", add, update, delete);
            }
        }
    }

    public void showDialogPassword() {
        Log.i(TAG, "showDialogPassword()");
        // Skips building the dialog when the activity is already finishing.
        if (!activity.isFinishing()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_password);

            CheckBox passwordEnabled = dialog.findViewById(R.id.checkEnabled);
            editPassword = dialog.findViewById(R.id.editPassword1);
            EditText editPassword2 = dialog.findViewById(R.id.editPassword2);
            // The shared password layout carries an enable checkbox that this screen does not use,
            // so it is hidden.
            passwordEnabled.setVisibility(View.GONE);
            ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
            ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

            // The first box is kept in the editPassword field for clicksButtonPassword, and the
            // second is passed through the lambda.
            buttonOk.setOnClickListener(view -> clicksButtonPassword(editPassword2, dialog, view));
            buttonClose.setOnClickListener(view -> dialog.dismiss());
        }
    }

    public void clicksButtonPassword(EditText editPassword2, Dialog dialog, View v) {
        String pass2 = editPassword2.getText().toString().trim();
        String pass1 = editPassword.getText().toString().trim();
        if (validationsPassword(pass1, pass2)) {
            updatePassword(dialog, pass1);
        }
    }

    private void updatePassword(Dialog dialog, String password) {
        Log.i(TAG, "updatePassword()");

        // This local DatabaseV2 shadows the field for the rest of the method.
        DatabaseV2 database = new DatabaseV2(context);

        database.updateNamePasswordEmail(pk, table, column, password, 2);
        if (owner == 1) {
            // Update in list users
            new Update(context).jsonUpdateUserName(pk, "", password, "password");
        } else {
            // Update the sub_users
            getCursorSubUser();
            // Reads the email and flags into locals from the cursor that getCursorSubUser just
            // opened. These shadow the add, update and delete fields but hold the same columns.
            String email = database.getString(cursor, "email");
            int add = database.getInteger(cursor, "column_add");
            int update = database.getInteger(cursor, "column_update");
            int delete = database.getInteger(cursor, "column_delete");
            new Update(context).jsonUpdateSubUsers(pk, email, password, add, update, delete);
        }
        // Reached only after validation passes; on failure the password dialog stays open behind
        // the attention dialog.
        dialog.dismiss();
    }

    public void showDialogDeleteUserAccount() {
        Log.i(TAG, "showDialogDeleteUserAccount: ");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        textBody.setText(R.string.question_delete_user_account);
        View buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> deleteUserAccountClicks(dialog, v));

        dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> dialog.dismiss());
    }

    private void deleteUserAccountClicks(Dialog dialog, View v) {
        // The confirm dialog closes as soon as the request starts, and logOut runs later from the
        // callback only on success.
        deleteUserAccount();
        dialog.dismiss();
    }

    public void logOut() {
        Log.i(TAG, "logOut()");

        Utilities utilities = new Utilities(context);
        // Captured before the keys are cleared so that projects and categories tied to this
        // subscription can be detached afterwards.
        int oldFkSubscription = utilities.getFkSubscription();

        // The same keys are zeroed both through Utilities and in the shared preferences, along
        // with the stored email.
        utilities.setPkUser(0);
        utilities.setFkUser(0);
        utilities.setPkSubUser(0);
        utilities.setSubscription(0);

        Functions functions = new Functions(context);
        SharedPreferences.Editor editor = functions.getSharedPreferences().edit();
        editor.putInt("pk_user", 0);
        editor.putInt("fk_user", 0);
        editor.putInt("pk_sub_user", 0);
        editor.putString("email", "");
        editor.apply();

        // Must follow the zeroing so that pk and owner reflect the logged-out state before
        // setPermissions runs.
        userPk();

        setPermissions();

        updateInformationSubscriptionToLocal(oldFkSubscription);

        startActivity(new Intent(context, ActivityLogin.class));
    }

    /**
     * For a non-owner, opens the sub_users row for pk, reads column_add without keeping the
     * result, and closes the cursor. An owner does nothing.
     */
    private void setPermissions() {
        Log.i(TAG, "setPermissions()");

        if (owner == 0) {
            Log.i(TAG, "not owner");
            Cursor cursorSubUser = database.getCursorByPk(pk, "sub_users", "pk_sub_user");
            database.getBoolean(cursorSubUser, "column_add");
            cursorSubUser.close();
        }
    }

    private void updateInformationSubscriptionToLocal(int fkSubscription) {
        // Sets fk_subscription to 0 on every project and category row that matched the old key.
        // The key is an int concatenated into the statement.
        database.update("UPDATE projects SET fk_subscription = 0 WHERE fk_subscription = " + fkSubscription);
        database.update("UPDATE categories SET fk_subscription = 0 WHERE fk_subscription = " + fkSubscription);
    }

    private void deleteUserAccount() {
        Log.i(TAG, "deleteUserAccount: ");
        // On a false result nothing else happens, and the user stays signed in.
        new Delete(context).jsonDeleteUserAccount(result -> {
            if (result) {
                logOut();
            }
        });
    }

    public void showDialogBackup(List<ModelFileBackup> serverBackups) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_backups);

        ListView listBackups = dialog.findViewById(R.id.listBackups);
        // BACKUP_SERVER tells the adapter these entries come from the server list.
        AdapterFileBackup adapter = new AdapterFileBackup(context, serverBackups, BackupManager.BACKUP_SERVER);
        listBackups.setAdapter(adapter);
        View buttonDeleteAll = dialog.findViewById(R.id.buttonDeleteAll);
        // Hide the delete button
        buttonDeleteAll.setVisibility(View.GONE);
        Button buttonClose = dialog.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> dialog.dismiss());

        // position indexes serverBackups, the same list the adapter shows, so each row maps to its
        // backup id.
        listBackups.setOnItemClickListener((adapterView, view, position, id) -> clicksListItems(serverBackups, adapterView, view, position, id));
    }

    public void clicksListItems(List<ModelFileBackup> serverBackups, AdapterView<?> adapterView, View view, int position, long id) {
        ModelFileBackup modelFileBackup = serverBackups.get(position);
        String idBackup = modelFileBackup.getIdBackup();
        showDialogRestoreBackup(idBackup);
    }

    private void showDialogRestoreBackup(String idBackup) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        textBody.setText(R.string.message_question_04);
        View buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> clicksButtonDatabaseBackup(dialog, idBackup, v));

        dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> dialog.dismiss());
    }

    public void clicksButtonDatabaseBackup(Dialog dialog, String uidBackup, View v) {
        // The confirmation closes before the loading dialog opens, so only one dialog is shown at
        // a time.
        dialog.dismiss();
        showDialogRestoring(uidBackup);
    }

    private void showDialogRestoring(String databaseUid) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_loading);
        // The loading dialog is dismissed whatever the result, true or false.
        backupsServer.recoverBackup(databaseUid, result -> dialog.dismiss());
    }

    private void getCursorSubUser() {
        Log.i(TAG, "getCursorSubUser()");
        // Uses the table from getPk with the sub-user key column, and closes and replaces the cursor
        // field.
        cursor.close();
        cursor = database.getCursorByPk(pk, table, "pk_sub_user");
        // The flags are stored in fields so updateNameEmail can send them after this call returns.
        add = database.getInteger(cursor, "column_add");
        update = database.getInteger(cursor, "column_update");
        delete = database.getInteger(cursor, "column_delete");
    }

    /**
     * Checks run in order: email empty, name empty, email over 150, name over 150. Only the first
     * failure is shown; an empty email with a 200-character name reports just the missing email.
     */
    private boolean validations(String emailStr, String nameStr) {
        Log.i(TAG, "validations()");
        if (emailStr.isEmpty()) {
            customDialog.createDialog(R.string.empty_fields, getString(R.string.add_email), R.layout.dialog_attention);
            return false;
        } else if (nameStr.isEmpty()) {
            customDialog.createDialog(R.string.empty_fields, getString(R.string.user_name), R.layout.dialog_attention);
            return false;
        } else if (emailStr.length() > 150) {
            customDialog.createDialog(R.string.characters_exceeded, "150", R.layout.dialog_attention);
            return false;
        } else if (nameStr.length() > 150) {
            customDialog.createDialog(R.string.characters_exceeded, "150", R.layout.dialog_attention);
            return false;
        }

        return true;
    }

    /**
     * A mismatch is checked first, so "abc" versus "abd" reports a mismatch rather than length.
     * Matching "abc" fails the 8-character minimum, 100 characters pass, and 101 are rejected.
     */
    private boolean validationsPassword(String password1, String password2) {
        Log.i(TAG, "validationsPassword()");
        if (!password1.equals(password2)) {
            customDialog.createDialog(R.string.password_not_match, "", R.layout.dialog_attention);
            return false;
        } else if (password1.isEmpty()) {
            customDialog.createDialog(R.string.empty_fields, getString(R.string.add_password), R.layout.dialog_attention);
            return false;
        } else if (password1.length() < 8) {
            customDialog.createDialog(R.string.message_password_length, "", R.layout.dialog_attention);
            return false;
        } else if (password1.length() > 100) {
            customDialog.createDialog(R.string.characters_exceeded, "100", R.layout.dialog_attention);
            return false;
        }
        return true;
    }

}
