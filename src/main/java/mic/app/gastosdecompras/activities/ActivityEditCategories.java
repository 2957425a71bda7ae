/*
 * Lists the subscription's categories for one sign ("+" on the income tab, "-" on the expense tab)
 * and lets the user add, rename or delete them, subject to sub-user permissions. onCreate loads
 * the user's pk, owner flag and subscription, then the permissions, then the list. Switching tabs
 * changes sign and rebuilds both cursor and adapter, while saves and deletes re-query and swap the
 * cursor inside the existing adapter. The cursor field is shared state: a list tap moves it to the
 * tapped row so doActions reads that row's pk. Pull-to-refresh, when logged in, chains upload,
 * delete, category save and fetch callbacks before closing the spinner.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.adapters.AdapterCategories;
import mic.app.gastosdecompras.adapters.AdapterImageText;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.GetData;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.models.ModelImageText;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

public class ActivityEditCategories extends AppCompatActivity{

    private static final String TAG = "EDIT_CATEGORIES";
    /**
     * These codes equal the positions of the popup menu's entries (update first, delete second),
     * because popupItemClick passes the tapped position straight to doActions.
     */
    private static final int ACTION_UPDATE = 0;
    private static final int ACTION_DELETE = 1;

    private ListView listViewCategory;
    private LinearLayout layoutNoRecords;

    private CustomDialog customDialog;
    private AdapterCategories adapter;
    private SwipeRefreshLayout refreshLayout;

    private Cursor cursor;
    private DatabaseV2 database;

    /**
     * Filled by setUserPk; owner 0 marks a sub-user whose rights are read from the sub_users row
     * with this pk.
     */
    private int pk, owner, fk_subscription;
    /**
     * All three flags start true and are left that way unless owner is 0.
     */
    private boolean canAdd = true;
    private boolean canUpdate = true;
    private boolean canDelete = true;
    private TextView tabItem,tabItem1;
    /**
     * selected tab: 0 income, 1 expenses
     */
    private int positionTabs = 0;
    /**
     * Kept in step with positionTabs; it filters the category query and is stored as the sign of
     * each new category.
     */
    private String sign = "+";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_categories);

        customDialog = new CustomDialog(this);
        database = new DatabaseV2(this);
        // Must run before setPermissions, which reads owner and pk, and before setCursor, which
        // filters by fk_subscription.
        setUserPk();
        setPermissions();

        TextView textNewCategory = findViewById(R.id.textNewCategory);
        ImageView imageGoBack = findViewById(R.id.imageGoBack);
        imageGoBack.setOnClickListener(v -> {
            onBackPressed(v);
        });

        listViewCategory = findViewById(R.id.listViewCategory);
        layoutNoRecords = findViewById(R.id.layoutNoRecords);
        refreshLayout = findViewById(R.id.refreshLayout);

        //drop data in the list
        setCursor();
        adapter = new AdapterCategories(this, cursor, database);
        listViewCategory.setAdapter(adapter);
        listViewCategory.setOnItemClickListener((parent, v, position, id) -> {
            // Moves the shared cursor so doActions, run later from the popup, reads pk_category
            // from this row.
            cursor.moveToPosition(position);
            popupMenu(v);
        });

        textNewCategory.setOnClickListener(v -> {
            addClick(v);
        });

        tabItem = findViewById(R.id.tabItem);
        tabItem1 = findViewById(R.id.tabItem1);
        // Colors the tabs, shows the matching divider and installs a new adapter over a freshly
        // queried cursor.
        setListAdapter();

        tabItem.setOnClickListener(v -> {
            incomeTabClick(v);
        });
        tabItem1.setOnClickListener(v -> {
            expenseTabClick(v);
        });

        refreshLayout.setOnRefreshListener(() -> {
            refreshRequested();
        });
    }

    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null when onCreate did not get far enough to query.
        if(cursor != null) cursor.close();
    }

    /**
     * tab event click income
     * @param v View
     */
    void incomeTabClick(View v) {
        // Repeated taps on the selected tab do nothing, so the list is not re-queried.
        if (positionTabs != 0) {
            sign = "+";
            positionTabs = 0;
            setListAdapter();
        }
    }

    /**
     * tab event click expenses
     * @param v View
     */
    void expenseTabClick(View v) {
        if (positionTabs != 1) {
            sign = "-";
            positionTabs = 1;
            setListAdapter();
        }
    }

    /**
     * select line
     */
    private void lineSelect() {
        View dividerTab = findViewById(R.id.divider_tab);
        View dividerTab1 = findViewById(R.id.divider_tab1);
        if(positionTabs == 0){
            dividerTab.setVisibility(View.VISIBLE);
            dividerTab1.setVisibility(View.GONE);
        }else{
            dividerTab.setVisibility(View.GONE);
            dividerTab1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * add category
     * @param v View
     */
    void addClick(View v){
        if (canAdd) {
            // A pk of 0 makes showDialogUpdate open in add mode and makes save insert.
            showDialogUpdate(0);
        } else {
            customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_ADD", R.layout.dialog_attention);
        }
    }

    /**
     *
     * @param action 0=Update and 1=Delete
     * @param view   View
     */
    private void doActions(int action, View view) {
        // The pk comes from the cursor's current row, moved to the tapped row by the list click.
        int category_pk = database.getInteger(cursor, "pk_category");
        switch (action){
            case ACTION_UPDATE:
                if(canUpdate)showDialogUpdate(category_pk);
                else customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_UPDATE", R.layout.dialog_attention);
                break;
            case ACTION_DELETE:
                // The delete callback reaches actionDone, which refreshes the list whatever flag
                // it gets.
                if(canDelete)customDialog.showDialogDelete("categories", category_pk, view, changeAdapter -> actionDone(changeAdapter));
                else customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_DELETE", R.layout.dialog_attention);
                break;
        }
    }

    private void setCursor(){
        // Only categories with the current tab's sign in the user's subscription are returned.
        cursor = database.getCursorAllCategories(sign, fk_subscription);
        layoutVisibility();
    }

    private void setListAdapter(){
        if(positionTabs == 0){
            tabItem1.setTextColor(getResources().getColor(R.color.grey_800));
            tabItem.setTextColor(getResources().getColor(R.color.orange_400));
        }else{
            tabItem1.setTextColor(getResources().getColor(R.color.orange_400));
            tabItem.setTextColor(getResources().getColor(R.color.grey_800));
        }
        lineSelect();
        // The replaced adapter's cursor is closed; the new adapter gets a fresh one.
        if(cursor != null) cursor.close();
        setCursor();
        adapter = new AdapterCategories(this, cursor ,database);
        listViewCategory.setAdapter(adapter);
    }

    /**
     * Shows the layout that indicates that there is no data
     */
    private void layoutVisibility(){
        Log.i(TAG, "layoutVisibility()");
        // A null cursor counts as empty, so the "no records" layout is shown.
        if(cursor == null || cursor.getCount() == 0){
            layoutNoRecords.setVisibility(View.VISIBLE);
        }else{
            layoutNoRecords.setVisibility(View.GONE);
        }
    }

    /**
     * Show dialog to add or edit a category
     * @param category_pk int
     */
    public void showDialogUpdate(int category_pk){
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_category);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> {
            cancelClick(dialog, v);
        });
        EditText editCategory = dialog.findViewById(R.id.editCategory);
        editCategory.requestFocus();
        //typed category
        if (category_pk > 0) {
            titleDialog.setText(R.string.category_edit);
            editCategory.setText(database.getCategoryName(category_pk));
        }
        buttonOk.setOnClickListener(v -> {
            // The captured category_pk decides in save whether the name is inserted (0) or updated
            // (above 0).
            saveClick(dialog, editCategory, category_pk, v);
        });
    }

    private static void cancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    void saveClick(Dialog dialog, EditText editCategory, int category_pk, View v) {
        save(dialog, editCategory, category_pk);
    }

    void popupMenu(View view){
        Log.i(TAG, "popupMenu()");
        CustomDialog customDialog = new CustomDialog(this);
        Dialog dialog = customDialog.buildDialogList(R.layout.menu);
        ListView listView = dialog.findViewById(R.id.listMenu);
        ArrayList<ModelImageText> list = new ArrayList<>();
        // Entry order sets the action code: update at position 0 and delete at position 1 match
        // ACTION_UPDATE and ACTION_DELETE.
        list.add(new ModelImageText(getString(R.string.update), R.drawable.menu_edit));
        list.add(new ModelImageText(getString(R.string.delete), R.drawable.menu_delete));

        AdapterImageText adapter = new AdapterImageText(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((AdapterView<?> adapterView, View item, int position, long id) -> {
            popupItemClick(view, dialog, adapterView, item, position, id);
        });
        dialog.show();
    }

    void popupItemClick(View view, Dialog dialog, AdapterView<?> adapterView, View item, int position, long id) {
        doActions(position, view);
        dialog.dismiss();
    }

    /**
     * Add or edit a category
     */
    private void save(Dialog dialog, EditText editCategory, int category_pk) {
        // Trimming first means a name of only spaces fails the empty check, and "Food " is stored
        // and compared as "Food".
        String categoryName = editCategory.getText().toString().trim();
        if(validations(categoryName, category_pk)){
            if (category_pk == 0) {
                // A new category takes the sign of the currently selected tab.
                database.insertCategory(categoryName, sign);
            } else{
                database.updateCategory(category_pk, categoryName);
            }
            // The dialog stays open when validation fails, so the user can correct the name.
            dialog.dismiss();
            updateAdapter();
        }
    }

    /**
     * regenerates the list
     */
    private void updateAdapter(){
        Log.i(TAG, "updateAdapter()");
        // Re-queries for the current sign and gives the new cursor to the existing adapter instead
        // of building a new one.
        setCursor();
        adapter.changeCursor(cursor);
    }

    /**
     * Sets the permissions of the current user
     */
    private void setPermissions(){
        Log.i(TAG, "setPermissions()");
        // Only sub-users read flags from their sub_users row; for owners all three flags stay
        // true.
        if(owner == 0){
            Log.i(TAG, "not owner");
            Cursor userPermission = database.getCursorByPk(pk, "sub_users", "pk_sub_user");
            canAdd = database.getBoolean(userPermission, "column_add");
            canUpdate = database.getBoolean(userPermission, "column_update");
            canDelete = database.getBoolean(userPermission, "column_delete");
            // The permission cursor is closed once the three flags are copied into fields.
            userPermission.close();
        }
    }

    /**
     * validate to save or update a category
     * @param category String
     * @param category_pk int
     * @return boolean
     */
    private boolean validations(String category, int category_pk){
        Log.i(TAG, "validations()");
        Functions functions = new Functions(this);
        Cursor cursor;
        // Checks run in order: empty, apostrophe, over 50 characters, then duplicate; the first
        // failure shows its message and returns false.
        if (category.isEmpty()) {
            functions.toast(R.string.category_valid_name);
            return false;
        }
        else if(category.contains("'")){
            functions.toast(R.string.message_apostrophe_category);
            return false;
        }
        else if(category.length() > 50){
            customDialog.createDialog(R.string.characters_exceeded, "50", R.layout.dialog_attention);
            return false;
        }
        else if(category_pk > 0){
            String query = "SELECT * FROM categories WHERE category_name = '" + category + "' COLLATE NOCASE  AND fk_subscription = "+fk_subscription+" AND pk_category != " + category_pk;
            cursor = database.getCursor(query);
        }
        else{
            // When adding, the match is limited to the current tab's sign and to rows whose
            // deleted flag is 0.
            String query = "SELECT * FROM categories WHERE category_name = '" + category + "' COLLATE NOCASE AND fk_subscription = "+fk_subscription+" AND sign='"+sign+"' AND deleted=0";
            cursor = database.getCursor(query);
        }
        // COLLATE NOCASE makes "food" match an existing "Food", so any row found means a
        // duplicate.
        if (cursor.moveToFirst()) {
            functions.toast(R.string.category_duplicate);
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Sets user information to implement some filters
     */
    private void setUserPk(){
        ValidationGetPk validations = new ValidationGetPk(this);
        pk = validations.getPk();
        owner = validations.getOwner();
        fk_subscription = validations.getPk_subscription();
    }

    /**
     * Stops the spinner; the list is rebuilt only when the fetch reports a change.
     */
    void closeRefresh(boolean changeAdapter){
        refreshLayout.setRefreshing(false);
        refreshLayout.cancelLongPress();
        if(changeAdapter) setListAdapter();
    }

    /**
     * Called when an action is performed
     */
    void actionDone(boolean changeAdapter){
        // The flag from the delete dialog is ignored; the list is always re-queried.
        updateAdapter();
    }

    /**
     * When the user makes the global refresh request
     */
    void refreshRequested(){
        // When not logged in, the spinner is stopped without syncing or rebuilding.
        if (new Utilities(this).isLogged()) {
            processRefresh();
        } else{
            closeRefresh(false);
        }
    }

    private void processRefresh(){
        Log.i(TAG, "processRefresh()");
        UploadInformation uploadInformation = new UploadInformation(this);
        // Each step passes its boolean to the next step, which runs whatever the value is:
        // deleteInformation, then upInformation, then saveProjectCategory, then getDataCategories.
        uploadInformation.deleteInformation(deleted -> {
            syncInformation(uploadInformation, deleted);
        });
    }

    /**
     * Uploads the local information to the server
     * @param uploadInformation UploadInformation
     */
    void syncInformation(UploadInformation uploadInformation, Boolean status){
        uploadInformation.upInformation(uploaded -> {
            uploadCategories(uploadInformation, uploaded);
        });
    }

    /**
     * Gets all the categories from the server
     * @param status Boolean
     */
    void fetchCategories(Boolean status){
        GetData getData = new GetData(this);
        // GetData's flag becomes closeRefresh's changeAdapter, so it decides whether the tab's
        // list is rebuilt.
        getData.getDataCategories(changeAdapter -> {
            closeRefresh(changeAdapter);
        });
    }

    /**
     * Saves the project categories, then fetches the categories
     * @param uploadInformation UploadInformation
     * @param status Boolean
     */
    void uploadCategories(UploadInformation uploadInformation, Boolean status){
        // The step passes true to saveProjectCategory, then moves on to the fetch.
        uploadInformation.saveProjectCategory(true, saved -> {
            fetchCategories(saved);
        });
    }
}
