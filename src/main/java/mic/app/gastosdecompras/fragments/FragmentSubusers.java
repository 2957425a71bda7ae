/*
 * Lists the sub-users of the current subscription from the local database, lets the owner add,
 * edit, delete or restore them, and syncs with a remote service when the list is pulled to
 * refresh. onCreateView builds the database and dialog helpers, reads the subscription and user
 * ids, then fills the list. Tapping a row opens popupMenu, which routes through doActions to the
 * update or delete dialog. The permission flags c_add, c_update and c_delete are shared fields:
 * the checkbox listeners write them and save or saveUpdate read them. showDialogUpdate opens the
 * cursor field, validationUpdate reads pk and deletedBoolean from it, and saveUpdate then uses
 * those values.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.adapters.AdapterImageText;
import mic.app.gastosdecompras.adapters.AdapterSubusers;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Activate;
import mic.app.gastosdecompras.json.Delete;
import mic.app.gastosdecompras.json.GetData;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.models.ModelImageText;
import mic.app.gastosdecompras.models.ModelSubuser;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;

public class FragmentSubusers extends Fragment {
    private static final String TAG = "FRAGMENT_SUBUSERS";
    private Context context;
    /**
     * Holds the row opened by the update dialog. validationUpdate reads deleted and pk from it.
     * onDestroy closes it.
     */
    private Cursor cursor;
    private CustomDialog customDialog;
    public EditText editEmail, editPassword;
    /**
     * Both are read in onCreateView. fk_subscription scopes the list and the five-user cap;
     * fk_user locates the owner row whose currency a new sub-user receives.
     */
    private int fk_subscription, fk_user;
    private ListView listViewSubusers;
    private SwipeRefreshLayout refreshLayout;

    private DatabaseV2 database;
    /**
     * Primary key of the sub-user being edited. validationUpdate copies it from the cursor and
     * saveUpdate then writes it to the database and the model.
     */
    private int pk;
    /**
     * Permission flags, each 1 or 0. They are reset or loaded whenever the add or update dialog
     * opens, and that dialog's checkboxes keep them current until OK is pressed.
     */
    public int c_add, c_update, c_delete;
    /**
     * Deleted state of the row being edited, set by validationUpdate and copied onto the model by
     * saveUpdate.
     */
    private boolean deletedBoolean;

    private AdapterSubusers adapterSubusers;
    private List<ModelSubuser> listSubUsers;

    /**
     * These values match the order of options added in popupMenu: update is item 0 and delete is
     * item 1.
     */
    private static final int ACTION_UPDATE = 0;
    private static final int ACTION_DELETE = 1;

    public FragmentSubusers() {
        super(R.layout.fragment_subusers);
    }

    public void async(boolean upload) {
        Log.i(TAG, "async()");

        GetData getData = new GetData(context);
        // The upload flag is passed straight to GetData, whose callback decides through
        // closeRefresh whether the list is reloaded.
        getData.getDataSubUsers(upload, this::closeRefresh);
    }

    /**
     * Cerrar el layout que gira y tambien actualizar datos, si es que hay.
     * @param updateList boolean.
     */
    public void closeRefresh(boolean updateList) {
        Log.i(TAG, "closeRefresh()");

        // Every refresh path ends here, including the not-logged-in case, so the spinner always
        // stops.
        refreshLayout.setRefreshing(false);
        refreshLayout.cancelLongPress();

        if (updateList)
            updateAdapter();
    }

    /**
     * Realizar una acción en base a la opción de menú dada.
     * @param option Opción de menú.
     * @param position en el ListView.
     */
    public void doActions(int option, int position) {
        // option is the index of the tapped menu item; any value other than the two constants does
        // nothing.
        switch (option) {
            case ACTION_UPDATE:
                showDialogUpdate(position);
                break;
            case ACTION_DELETE:
                showDialogDelete(position);
                break;
        }
    }

    /**
     * Excede número de sub-usuarios posibles (5).
     *
     * @return True, no se puede agregar más suscuarios
     */
    private boolean exceedMaxSubUser() {
        // Only rows with deleted=0 in this subscription count toward the cap.
        Cursor cursor = database.getCursor("SELECT * FROM sub_users WHERE fk_subscription = " + fk_subscription +
                " AND deleted=0");

        boolean cancel = false;

        // An empty result makes moveToFirst false, so cancel stays false. Five active rows return
        // true and block adding; four return false.
        if (cursor.moveToFirst()) {
            if (cursor.getCount() >= 5)
                cancel = true;
        }

        cursor.close();
        return cancel;
    }

    /**
     * Consulta de subusuarios con el mismo email; si pk no es 0 se excluye
     * ese subusuario.
     *
     * @param pk    Codigo de subsuario.
     * @param email Email del subusuarios.
     * @return Cadena sql.
     */
    private String getSql(int pk, String email) {
        Log.i(TAG, "getSql: "+pk);
        // pk 0 means a new sub-user, so no row is excluded. With pk 7 the query skips row 7, so a
        // sub-user keeping its own email does not conflict with itself. The email is placed
        // between quotes exactly as passed; validationUpdate doubles single quotes before calling.
        return pk == 0 ? "SELECT * FROM sub_users WHERE email='" + email + "'" :
                "SELECT * FROM sub_users WHERE email = '" + email + "' AND " +
                        "pk_sub_user != " + pk;
    }

    public void popupMenu(int position) {
        Log.i(TAG, "popupMenu()");
        Dialog dialog = customDialog.buildDialogList(R.layout.menu);

        ListView listView = dialog.findViewById(R.id.listMenu);
        ArrayList<ModelImageText> options = new ArrayList<>();

        options.add(new ModelImageText(context.getString(R.string.update), R.drawable.menu_edit));
        options.add(new ModelImageText(context.getString(R.string.delete), R.drawable.menu_delete));

        listView.setAdapter(new AdapterImageText(context, options));

        // pos is the tapped menu item and maps to ACTION_UPDATE or ACTION_DELETE; position is the
        // list row captured when the menu was built.
        listView.setOnItemClickListener((parent, view, pos, id) -> {
            doActions(pos, position);
            dialog.dismiss();
        });
    }

    /**
     * Muestra el diálogo para subir o eliminar datos.
     */
    private void processRefresh() {
        Log.i(TAG, "processRefresh()");

        // Reached only when the user is logged in, as the refresh listener in onCreateView checks.
        showDialogUpload();
    }

    /**
     * Guarda el nuevo subusuario.
     *
     * @param editEmail    Email.
     * @param editPassword Constraseña.
     * @param dialog       Dialog.
     */
    public void save(EditText editEmail, EditText editPassword, Dialog dialog) {
        Log.i(TAG, "save()");

        String email = editEmail.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        // A new sub-user has no pk yet, so the e-mail check excludes no row.
        int pk_sub_user = 0;

        if (validationAdd(email, password, pk_sub_user)) {

            // The owner row is read only to take its currency, which the new sub-user inherits.
            Cursor cursor = database.getCursorByPk(fk_user, "users", "pk_user");
            int fk_currency = database.getInteger(cursor, "fk_currency");

            // The insert reports back through a callback, and the list is reloaded only if it
            // succeeds. The cursor is closed and the dialog dismissed without waiting for that
            // callback.
            database.insertSubUser(email, password,
                    c_add, c_update, c_delete, fk_subscription, fk_currency, success -> {
                        if (success)
                            updateAdapter();
                    });

            cursor.close();
            dialog.dismiss();
        }
    }

    /**
     * Guarda datos actualizados de un subuarios.
     *
     * @param subuser Modelo de sub usuario.
     */
    public void saveUpdate(ModelSubuser subuser, int pos, Dialog dialog, String email) {
        // validationUpdate also sets pk and deletedBoolean, which the lines below use, so it must
        // run first.
        if (validationUpdate(email)) {

            subuser.setDeleted(deletedBoolean);
            subuser.setPk(pk);
            subuser.setText(email);

            // La contraseña no se actualiza; siempre se manda "".
            database.updateSubUsers(pk, email, "", c_add, c_update, c_delete);

            // The edited model replaces its row in place instead of reloading the whole list from
            // the database.
            listSubUsers.set(pos, subuser);
            adapterSubusers.notifyDataSetChanged();

            dialog.dismiss();
        }
    }

    /**
     * Mostrar dialogo para agregar suscuario.
     */
    private void showDialogAddSubuser() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_subuser);

        // These are the public fields, not locals, and save reads them when OK is pressed.
        editEmail = dialog.findViewById(R.id.editTextEmail);
        editPassword = dialog.findViewById(R.id.editPassword);

        CheckBox checkAdd = dialog.findViewById(R.id.checkBoxAdd);
        CheckBox checkUpdate = dialog.findViewById(R.id.checkBoxUpdate);
        CheckBox checkDelete = dialog.findViewById(R.id.checkBoxDelete);

        ImageButton btn_ok = dialog.findViewById(R.id.buttonOk);
        ImageButton btn_close = dialog.findViewById(R.id.buttonClose);

        // A new sub-user starts with only the add permission. checkAdd is checked before its
        // listener is registered, so c_add is set here directly.
        c_add = 1;
        c_update = 0;
        c_delete = 0;

        checkAdd.setChecked(true);

        checkAdd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                c_add = 1;
            } else {
                c_add = 0;
            }
        });

        checkUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                c_update = 1;
            } else {
                c_update = 0;
            }
        });

        checkDelete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                c_delete = 1;
            } else {
                c_delete = 0;
            }
        });

        btn_ok.setOnClickListener(v -> save(editEmail, editPassword, dialog));

        btn_close.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Mostrar dialogo si se está seguro de eliminar a un subusuario.
     *
     * @param position Posición en el ListView.
     */
    private void showDialogDelete(int position) {
        // A sub-user already marked deleted is restored without confirmation: the flag is set to 0
        // locally, the model is flipped to active, and Activate is called for the same pk.
        ModelSubuser subuser = listSubUsers.get(position);

        if (subuser.getDeleted()) {
            database.setDelete("sub_users", subuser.getPk(), "pk_sub_user", 0);

            subuser.setDeleted(!subuser.getDeleted());

            listSubUsers.set(position, subuser);
            adapterSubusers.notifyDataSetChanged();

            new Activate(context).subUsers(subuser.getPk());

        } else {
            // An active sub-user is deleted only after the user confirms in this dialog.
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);

            TextView textBody = dialog.findViewById(R.id.textBody);
            ImageButton btn_ok = dialog.findViewById(R.id.buttonOk);
            ImageButton btn_close = dialog.findViewById(R.id.buttonClose);

            textBody.setText(R.string.message_question_01);

            btn_ok.setOnClickListener(v -> onDeleteConfirmed(subuser, position, dialog));

            btn_close.setOnClickListener(v -> onDeleteDismissed(subuser, dialog));

            dialog.show();
        }
    }

    public void onDeleteConfirmed(ModelSubuser subuser, int position, Dialog dialog) {
        // Flips the model to deleted, passes 1 to setDelete for this pk, and sends the remote
        // delete. The row then leaves the visible list, so positions after it shift down by one.
        subuser.setDeleted(!subuser.getDeleted());

        database.setDelete("sub_users", subuser.getPk(), "pk_sub_user", 1);
        new Delete(context).jsonDeleteSubUsers(subuser.getPk());

        listSubUsers.remove(position);
        adapterSubusers.notifyDataSetChanged();
        dialog.dismiss();
    }

    public void onDeleteDismissed(ModelSubuser subuser, Dialog dialog) {
        // Leaves the sub-user as it was; the call only refreshes the list and closes the dialog.
        subuser.setDeleted(subuser.getDeleted());

        adapterSubusers.notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Mostrar dialogo para actualizar informacion del subuario.
     *
     * @param position Posición en el ListView.
     */
    private void showDialogUpdate(int position) {
        ModelSubuser subuser = listSubUsers.get(position);
        // Reuses the add layout with the password row hidden, because saveUpdate does not change
        // the password.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_subuser);

        EditText editPassword = dialog.findViewById(R.id.editPassword);
        TextView textPassword = dialog.findViewById(R.id.textPassword);
        TextView textTitle = dialog.findViewById(R.id.textTitle);

        EditText editEmail = dialog.findViewById(R.id.editTextEmail);

        CheckBox checkAdd = dialog.findViewById(R.id.checkBoxAdd);
        CheckBox checkUpdate = dialog.findViewById(R.id.checkBoxUpdate);
        CheckBox checkDelete = dialog.findViewById(R.id.checkBoxDelete);

        ImageButton btn_ok = dialog.findViewById(R.id.buttonOk);
        ImageButton btn_close = dialog.findViewById(R.id.buttonClose);

        textTitle.setText(R.string.update_subuser);

        editPassword.setVisibility(View.GONE);
        textPassword.setVisibility(View.GONE);

        // These listeners are registered before the setChecked calls below. c_add, c_update and
        // c_delete are set from the stored values first, and the listeners copy later changes.
        checkAdd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                c_add = 1;
            else
                c_add = 0;
        });

        checkUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                c_update = 1;
            else
                c_update = 0;
        });

        checkDelete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                c_delete = 1;
            else
                c_delete = 0;
        });

        btn_close.setOnClickListener(v -> dialog.dismiss());

        // Looks up the stored row by the model's pk, not by list position.
        cursor = database.getCursorByPk(subuser.getPk(), "sub_users", "pk_sub_user");

        // If no cursor comes back, the email field stays empty and no box is checked.
        if (cursor != null) {
            String email = database.getString(cursor, "email");
            int add = database.getInteger(cursor, "column_add");
            int update = database.getInteger(cursor, "column_update");
            int delete = database.getInteger(cursor, "column_delete");

            editEmail.setText(email);

            c_add = add;
            c_update = update;
            c_delete = delete;

            // Only a stored 1 checks a box. Example: stored add=0, update=1 gives c_add=0 from the
            // line above, and checking checkUpdate fires its listener, which writes c_update=1
            // again.
            if (add == 1)
                checkAdd.setChecked(true);

            if (update == 1)
                checkUpdate.setChecked(true);

            if (delete == 1)
                checkDelete.setChecked(true);
        }

        // The email is read when OK is pressed and is not trimmed before validation.
        btn_ok.setOnClickListener(v -> saveUpdate(subuser, position, dialog,
                editEmail.getText().toString()));
    }

    /**
     * Preguntar al usuario si desea eliminar o subir datos a la nube.
     */
    private void showDialogUpload() {
        Log.i(TAG, "showDialogUpload()");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);

        TextView textBody = dialog.findViewById(R.id.textBody);
        ImageButton btn_ok = dialog.findViewById(R.id.buttonOk);
        ImageButton btn_close = dialog.findViewById(R.id.buttonClose);

        textBody.setText(R.string.upload_or_delete);

        // OK uploads movements first and then fetches with upload=false; the success value of the
        // upload is not checked.
        btn_ok.setOnClickListener(v -> {
            dialog.dismiss();
            new UploadInformation(context).saveMovements(success -> async(false));
        });

        btn_close.setOnClickListener(v -> {
            // Closing the dialog still syncs, with upload=true.
            async(true);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Actualizar lista de suscuarios.
     */
    public void updateAdapter() {
        Log.i(TAG, "updateAdapter()");

        // Reloads every sub-user of this subscription from the database each time. A new adapter
        // and click listener replace the old ones.
        listSubUsers = database.getListModelSubusers("sub_users", fk_subscription,
                "pk_sub_user", "email");

        adapterSubusers = new AdapterSubusers(context, listSubUsers);
        listViewSubusers.setAdapter(adapterSubusers);
        listViewSubusers.setOnItemClickListener((parent, view, position, id) -> popupMenu(position));
    }

    /**
     * Validar formato de correo.
     *
     * @param email Email.
     * @return Booleano, true si el formato no es válido.
     */
    private boolean validateEmail(String email) {
        return (!Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Validar datos para guardarlos.
     *
     * @param email     Email.
     * @param password  Contraseña.
     * @param pk_subuser Codigo de sub usuario.
     * @return Booleano, true, correcto.
     */
    private boolean validationAdd(String email, String password, int pk_subuser) {
        // Checks run in order and the first failure shows its message and returns false. An empty
        // or malformed email shares one message. Password length is counted after trimming, so
        // seven characters are rejected.
        Functions functions = new Functions(context);

        if (email.isEmpty()) {
            functions.toast(R.string.message_valid_email);

        } else if (validateEmail(email)) {
            functions.toast(R.string.message_valid_email);

        } else if (password.isEmpty()) {
            functions.toast(R.string.message_attention_08);

        } else if (password.length() < 8) {
            functions.toast(R.string.message_password_length);

        } else {

            // An active sub-user with this email conflicts. A deleted one does not: insertSubUser
            // restores it.
            Cursor c_subuser = database.getCursor(getSql(pk_subuser, email) + " AND deleted=0");

            if (c_subuser.moveToFirst()) {
                customDialog.createDialog(R.string.email_used, "", R.layout.dialog_attention);
                c_subuser.close();

            } else {
                // The email must also not belong to a main user account.
                Cursor c_user = database.getCursor("SELECT * FROM users " +
                        " WHERE email = '" + email + "'");

                if (c_user.moveToFirst()) {
                    customDialog.createDialog(R.string.email_used, "", R.layout.dialog_attention);
                    c_user.close();

                } else {
                    c_user.close();
                    return true;
                }
            }
        }
        // Every branch that reported a problem falls through to here.
        return false;
    }

    /**
     * Validar datos para actualizarlos.
     *
     * @param email Email.
     * @return Booleano. true, correcto.
     */
    private boolean validationUpdate(String email) {
        // Length is checked first, so an over-long email fails before the cursor is read.
        if (email.length() > 150) {
            customDialog.createDialog(R.string.characters_exceeded, "150",
                    R.layout.dialog_attention);
            return false;
        }

        // Reads from the cursor field opened by showDialogUpdate; pk comes from the stored row,
        // not from the model.
        int deleted = database.getInteger(cursor, "deleted");
        pk = database.getInteger(cursor, "pk_sub_user");

        deletedBoolean = deleted == 1;

        // Escapar comillas simples para la consulta SQL.
        String escapedEmail = email.replace("'", "''");

        // Unlike validationAdd, no deleted=0 filter is added here, so any other row with this
        // email, deleted or not, blocks the update.
        Cursor conflict = database.getCursor(getSql(pk, escapedEmail));
        if (conflict.moveToFirst()) {
            customDialog.createDialog(R.string.email_used, "", R.layout.dialog_attention);
            conflict.close();
            return false;
        }

        conflict.close();

        // The new email must also not belong to a main user account.
        conflict = database.getCursor("SELECT * FROM users " +
                " WHERE email='" + escapedEmail + "'");

        if (conflict.moveToFirst()) {
            customDialog.createDialog(R.string.email_used, "", R.layout.dialog_attention);
            conflict.close();
            return false;
        }

        conflict.close();
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here because onCreateView and the dialogs need a Context before any view exists.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here as well, so the view and its ids are available inside this
        // method.
        View view = inflater.inflate(R.layout.fragment_subusers, container, false);

        TextView textNewSubuser = view.findViewById(R.id.textNewSubuser);
        listViewSubusers = view.findViewById(R.id.listViewSubusers);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        Utilities utilities = new Utilities(context);

        database = new DatabaseV2(context);
        customDialog = new CustomDialog(context);

        // Both ids are read once per view creation and then used by every query in this fragment.
        fk_subscription = utilities.getFkSubscription();
        fk_user = utilities.getPkUser();

        // Fills the list as soon as the view is built, before any refresh.
        updateAdapter();

        textNewSubuser.setOnClickListener(v -> onAddButtonClicked());

        // When logged in, pull-to-refresh asks whether to upload; otherwise it only stops the
        // spinner without reloading.
        refreshLayout.setOnRefreshListener(() -> {
            if (utilities.isLogged())
                processRefresh();
            else
                closeRefresh(false);
        });

        return view;
    }

    public void onAddButtonClicked() {
        // The five-user cap is checked before the add dialog is built.
        if (exceedMaxSubUser())
            customDialog.createDialog(R.string.exceed_max_subsers, "", R.layout.dialog_attention);
        else
            showDialogAddSubuser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the cursor left open by the last update dialog, if one was opened.
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void onResume() {
        // Nothing is reloaded on resume; the list changes only through the actions and refresh
        // above.
        super.onResume();

    }
}
