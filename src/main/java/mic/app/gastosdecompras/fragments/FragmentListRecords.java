/*
 * Lists the movements of the selected project, filtered by sign, with a total, and lets the user
 * edit or delete a tapped movement, share the list or pull it again from the server. onCreateView
 * reads the project key, the user's permissions, builds the cursor adapter and sets the total and
 * filter label. One cursor field is shared: a list tap moves it to the tapped row, and the popup
 * menu, edit dialog and delete all read that row. Listener objects built with this fragment and a
 * number reach the private handlers through the public static dispatch methods. A refresh runs as
 * a series of UploadInformation and Sync calls whose callbacks return the same way.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.OnUpdateBalanceListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityItemClickDispatcher;
import mic.app.gastosdecompras.activities.DialogClickHandler;
import mic.app.gastosdecompras.activities.DismissDialogListener;
import mic.app.gastosdecompras.activities.ListItemClickDispatcher;
import mic.app.gastosdecompras.adapters.AdapterImageText;
import mic.app.gastosdecompras.adapters.AdapterList;
import mic.app.gastosdecompras.adapters.AdapterText;
import mic.app.gastosdecompras.dialogs.time.RadialPickerLayout;
import mic.app.gastosdecompras.dialogs.time.TimePickerDialog;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.files.FileShare;
import mic.app.gastosdecompras.json.Sync;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.models.ModelImageText;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

import app.listeners.ItemClickRouter;
import app.listeners.ListRecordsClickListener;
import app.listeners.ListRecordsFinishListener;
import app.listeners.ListRecordsListener;
import app.listeners.ListRecordsReportsClickListener;

public class FragmentListRecords extends Fragment {

    private static final String TAG = "FRAGMENT_LIST";
    /**
     * The action codes match the popup menu positions: update is added first (0) and delete second
     * (1), and onPopupItemClick passes the tapped position straight to doActions.
     */
    private static final int ACTION_UPDATE = 0;
    private static final int ACTION_DELETE = 1;
    private Activity activity;
    private Context context;
    private CustomDialog customDialog;
    private DatabaseV2 database;
    /**
     * Movements of fk_project for the current sign; its position is set by a list tap and read by
     * the edit and delete paths.
     */
    private Cursor cursor;
    private ListView listView;
    /**
     * textDate, textTime and spinnerCategory are rebound to the edit dialog's views each time
     * showDialogUpdate runs, so they only refer to the dialog opened last.
     */
    private TextView totalText, textDate, textTime, spinnerCategory, spinnerFilter;
    /**
     * The total view's own colors, captured before any red is applied, so a non-negative total can
     * get them back.
     */
    private ColorStateList totalColors;
    private EditText editAmount, editDescription;
    private LinearLayout layoutNoRecords;
    private AdapterList adapterList;

    /**
     * fk_project is the selected project at view creation; pk and owner come from ValidationGetPk
     * and decide whether permissions are loaded.
     */
    private int fk_project, pk, owner;

    private OnUpdateBalanceListener listener;

    /**
     * The date and time the edit dialog will save; seeded from the row and replaced by the
     * pickers.
     */
    private String date, time;

    private Functions functions;

    private Currency currency;
    /**
     * Both stay true unless setPermissions loads a sub-user's flags.
     */
    private boolean canUpdate = true, canDelete = true;
    /**
     * Filter used for both the list query and the total: "+-" for all, "+" for incomes, "-" for
     * expenses.
     */
    private String sign = "+-";
    private SwipeRefreshLayout refreshLayout;

    public FragmentListRecords() {
        // The layout is given to the superclass, but onCreateView inflates the same layout itself
        // and returns that view.
        super(R.layout.fragment_list);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach()");
        // The host must be an Activity; this cast sits outside the try below.
        this.activity = (Activity)context;
        this.context = context;
        try {
            // A host without OnUpdateBalanceListener is only logged; the save and delete paths
            // call updateBalance on this field.
            listener = (OnUpdateBalanceListener)context;
        }catch (ClassCastException e){
            Log.e(TAG, "Can not implement FragmentList listener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        customDialog = new CustomDialog(context);

        // fk_project must be read here, before setCursorAdapter queries movements for it.
        database = new DatabaseV2(context);
        fk_project = database.getSelectedProjectPk();
        functions = new Functions(context);
        currency = new Currency(context);

        TextView textProjectName = view.findViewById(R.id.textProjectName);
        textProjectName.setText(database.getSelectedProjectName());

        listView = view.findViewById(R.id.listRecords);

        layoutNoRecords = view.findViewById(R.id.layoutNoRecords);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        totalText = view.findViewById(R.id.textTotal);
        // Taken from the freshly inflated view, before updateTotal may turn it red.
        totalColors = totalText.getTextColors();

        spinnerFilter = view.findViewById(R.id.spinnerFilter);
        spinnerFilter.setOnClickListener(new ListRecordsClickListener(this, 0));

        listView.setOnItemClickListener(new ListItemClickDispatcher(this, 2));

        // getPKUser must run before setPermissions, which reads owner and pk; setCursorAdapter
        // needs listView and layoutNoRecords, already found above.
        getPKUser();
        setPermissions();
        setCursorAdapter();
        updateTotal();
        updateSpinnerFilter();

        ImageButton buttonShare = view.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new ListRecordsClickListener(this, 1));

        refreshLayout.setOnRefreshListener(new ListRecordsListener(this, 2));
        return view;
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moving the shared cursor here is what makes the menu's update and delete act on the
            // tapped row.
            cursor.moveToPosition(position);
            popupMenu(view);
    }

    private void onShareClick(View view) {
        exportList();
    }

    private void onRefresh() {
        // Only a logged-in user starts the server refresh; otherwise the spinner is stopped with
        // no reload.
        if(new Utilities(context).isLogged()){
            processRefresh();
        } else {
            closeRefresh(false);
        }
    }

    private void onPopupItemClick(View view, Dialog dialog, AdapterView<?> parent, View itemView, int position, long id) {
        // The menu dialog is dismissed after doActions, so the edit or delete dialog opens while
        // it is still showing.
        doActions(position, view);
        dialog.dismiss();
    }

    private void onFilterSelected(Dialog dialog, AdapterView<?> parent, View v, int position, long id) {
        // Positions follow getListFilters: 0 keeps all, 1 gives "+", and any other position gives
        // "-".
        if (position == 0) {
            sign = "+-";
        } else if (position == 1) {
            sign = "+";
        } else sign = "-";
        // A new cursor and adapter, the total and the label are all rebuilt so they agree with the
        // new sign.
        setCursorAdapter();
        updateTotal();
        updateSpinnerFilter();
        dialog.dismiss();
    }

    private void onSyncProject(Boolean success) {
        // Fetches the project through Sync, with the result handed to another ListRecordsListener.
        new Sync(context).getProject(true, new ListRecordsListener(this, 3));
    }

    private void onSaveMovements(UploadInformation task, Boolean success){
        // The same UploadInformation instance moves on to saving movements.
        task.saveMovements(new ListRecordsListener(this, 1));
    }
    private void onUpInformation(UploadInformation task, Boolean success){
        task.upInformation(new ListRecordsFinishListener(this, task, 0));
    }
    private void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute, int second) {
        // The picker's hour and minute are turned into the stored time string, with am/pm derived
        // from the hour; the seconds value is not used.
        time = functions.getTime(hour, minute, functions.getAmPm(hour));
        String timeToDisplay = functions.getTimeToDisplay(time);
        textTime.setText(timeToDisplay);
    }

    private void onCategoryClick(String sign, View v) {
        // Categories are listed for the movement's sign, and the pick is written into
        // spinnerCategory, whose text save looks up.
        customDialog.dialogListViewCategories(sign, spinnerCategory);
    }

    private void onDateChanged(String date) {
        // Stored for save; only the field changes here.
        this.date = date;
    }

    private void onDateClick(int year, int month, int day, View v) {
        customDialog.showDialogCalendar(textDate, year, month, day, new ListRecordsListener(this, 0));
    }

    private void onTimeClick(View v) {
        showDialogTime();
    }

    /**
     * Static because it needs only the dialog.
     */
    private static void onCloseClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onOkClick(Dialog dialog, int pk_movement, String sign, View v) {
        // An empty amount only shows a toast; every other check runs in validations.
        if (editAmount.length() > 0) {
            save(dialog, pk_movement, sign);
        } else {
            Toast.makeText(context, R.string.empty_fields, Toast.LENGTH_SHORT).show();
        }
    }

    private void layoutVisibility() {
        Log.i(TAG, "layoutVisibility()");

        // A null cursor is treated the same as one with no rows.
        if (cursor == null || cursor.getCount() == 0) {
            layoutNoRecords.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecords.setVisibility(View.GONE);
        }
    }

    private void popupMenu(View view) {
        Log.i(TAG, "popupMenu()");

        final Dialog dialog = customDialog.buildDialogList(R.layout.menu);

        ListView menuList = dialog.findViewById(R.id.listMenu);
        ArrayList<ModelImageText> elements = new ArrayList<>();
        elements.add(new ModelImageText(context.getString(R.string.update), R.drawable.menu_edit));
        elements.add(new ModelImageText(context.getString(R.string.delete), R.drawable.menu_delete));

        AdapterImageText adapter = new AdapterImageText(context, elements);
        menuList.setAdapter(adapter);
        // The tapped row view and this dialog are handed on so onPopupItemClick can use and
        // dismiss them.
        menuList.setOnItemClickListener(new ActivityItemClickDispatcher(3, this, view, dialog));
    }

    private void doActions(int action, View view) {
        Log.i(TAG, "doActions()");

        switch (action) {
            case ACTION_UPDATE:
                if (canUpdate) showDialogUpdate();
                else {
                    // Without update permission a denied message is shown instead of the edit
                    // dialog.
                    customDialog.createDialog(R.string.message_permission_denied,
                            "PERMISSION_UPDATE",
                            R.layout.dialog_attention);
                }
                break;
            case ACTION_DELETE:
                if (canDelete) {
                    // The key is read from the shared cursor at its current row, which the list
                    // click moved to the tapped row.
                    int pk_movement = database.getInteger(cursor, "pk_movement");
                    // The table name and key go to the delete dialog; its listener leads to
                    // onRecordDeleted.
                    customDialog.showDialogDelete("movements", pk_movement, view,
                            new ListRecordsListener(this, 4));
                } else {
                    customDialog.createDialog(R.string.message_permission_denied,
                            "PERMISSION_DELETE",
                            R.layout.dialog_attention);
                }
                break;
        }
    }

    private void processRefresh() {
        Log.i(TAG, "processRefresh()");

        UploadInformation upInfo = new UploadInformation(context);
        // The refresh starts with deleteInformation; the same upInfo goes to the finish listener
        // so later steps reuse that instance.
        upInfo.deleteInformation(new ListRecordsFinishListener(this, upInfo, 1));
    }

    private void onRecordDeleted(boolean refresh) {
        Log.i(TAG, "We deleted a record!");
        // Reloads cursor, empty layout and total, then asks the host to recompute its balance.
        updateAdapter();
        listener.updateBalance();
    }

    private void exportList() {
        Log.i(TAG, "exportList()");
        // An empty cursor shows an attention message instead of building a file.
        if(cursor.getCount() > 0) {
            FileShare fileShare = new FileShare(context);
            fileShare.setFileExcelFromList(cursor);
        }else{
            customDialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    private void save(Dialog dialog, int id, String sign) {
        Log.i(TAG, "save()");
        double amount;
        String detail, category;
        detail = editDescription.getText().toString().trim();
        String stringAmount = editAmount.getText().toString();
        // The amount text is rounded as a string before parsing, so the value checked and stored
        // is the rounded one.
        stringAmount = functions.roundString(stringAmount);
        amount = functions.strToDouble(stringAmount);
        Log.i(TAG, "save: " + sign);
        category = spinnerCategory.getText().toString();
        // Category is looked up by its shown name and the movement's sign; a key of 0 is rejected
        // by validations.
        int fk_category = database.getCategoryPk(category, sign);
        Log.i(TAG, "save: " + spinnerCategory.getText().toString());
        Log.i(TAG, "save: " + fk_category);

        if (validations(amount, fk_category, detail)) {
            // id is the pk_movement taken when the dialog opened, so a later cursor move does not
            // change which row is updated.
            database.updateMovement(id, amount, detail, date, time, fk_category);
            // The list and total are reloaded before the dialog closes and the saved message
            // shows.
            updateAdapter();

            dialog.dismiss();

            customDialog.showMessageSaved();
            listener.updateBalance();

            functions.hideKeyboard(activity);
        }
    }

    private void showDialogUpdate() {
        Log.i(TAG, "showDialogUpdate()");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_record);

        TextView title = dialog.findViewById(R.id.titleDialog);
        spinnerCategory = dialog.findViewById(R.id.spinnerCategory);
        editAmount = dialog.findViewById(R.id.editAmount);
        editDescription = dialog.findViewById(R.id.editDescription);
        textDate = dialog.findViewById(R.id.textDate);
        textTime = dialog.findViewById(R.id.textTime);
        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        // Fields are filled from the cursor's current row, the tapped one. Seeding date and time
        // here means an untouched picker saves the original values.
        date = database.getString(cursor, "date");
        // Day, month and year are parsed once here and bound to the date click listener to seed
        // the calendar.
        int day = functions.getDayInteger(date);
        int month = functions.getMonthInteger(date);
        int year = functions.getYearInteger(date);
        // The key and sign are captured now and bound to the OK button, independent of later
        // cursor moves.
        int id = database.getInteger(cursor, "pk_movement");
        String sign = database.getString(cursor, "sign");
        String category = database.getString(cursor, "category_name");
        double amount = database.getDouble(cursor, "amount");
        String detail = database.getString(cursor, "detail");
        time = database.getString(cursor, "time");
        // The normalized time is what the time picker later parses.
        time = functions.lengthTime7(time);

        // Any sign other than "+" gets the expense title.
        title.setText(sign.equals("+") ? R.string.update_income : R.string.update_expense);
        editAmount.setText(functions.roundDouble(amount));
        editDescription.setText(detail);
        editAmount.requestFocus();
        textDate.setText(functions.getDateToDisplay(date));
        textTime.setText(functions.getTimeToDisplay(time));
        spinnerCategory.setText(category);

        // This sign is the row's local variable, not the filter field, so a movement under the
        // "all" filter still lists its own categories.
        spinnerCategory.setOnClickListener(v -> dispatchCategoryClick(this, sign, v));
        textDate.setOnClickListener(new ListRecordsReportsClickListener(this, year, month, day, 0));
        textTime.setOnClickListener(new ListRecordsClickListener(this, 2));
        buttonClose.setOnClickListener(new DismissDialogListener(dialog, 15));
        buttonOk.setOnClickListener(new DialogClickHandler(this, dialog, id, sign, 1));
    }

    private List<String> getListFilters() {
        Log.i(TAG, "getListFilters()");
        // The order here must match the positions handled in onFilterSelected.
        List<String> stringList = new ArrayList<>();
        stringList.add(functions.getstr(R.string.all));
        stringList.add(functions.getstr(R.string.incomes));
        stringList.add(functions.getstr(R.string.expenses));
        return stringList;
    }

    private void showDialogTime() {
        Log.i(TAG, "showDialogTime: " + time);

        // Hour and minute are read from the current time, which is the row's time or the last
        // picked one.
        int hourEdit = functions.getHours(time);
        int minuteEdit = functions.getMinutes(time);
        int amPmEdit;

        // A "hrs" time is 24-hour style: hours above 12 become 12-hour with pm, so "15:20 hrs"
        // gives hour 3 and flag 1, while 12 stays 12 with flag 0.
        if (time.contains("hrs")) {
            amPmEdit = 0;
            if (hourEdit > 12) {
                hourEdit -= 12;
                amPmEdit = 1;
            }
        } else {
            // Otherwise characters 6 and 7 hold the marker, so "08:30 pm" gives flag 1; anything
            // other than "am" counts as pm.
            String amPmStr = time.substring(6, 8);
            amPmEdit = amPmStr.equals("am") ? 0 : 1;
        }

        // The picker's result returns through a ListRecordsListener to onTimeSet.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new ListRecordsListener(this, 5),
                hourEdit,
                minuteEdit,
                functions.is24HoursMode(),
                amPmEdit);
        // Shown with the platform fragment manager of the host activity.
        timePickerDialog.show(activity.getFragmentManager(), "dialog_fragment_time");
    }

    private void updateTotal() {
        Log.i(TAG, "updateTotal()");

        // The total is summed in the database for the same sign and project as the list, not from
        // the cursor.
        double total = database.getSumMovements(sign, fk_project);
        // A negative total is shown in red; any other total in the view's own colors.
        if (total < 0) {
            // A negative total is shown in red; any other total in the view's own colors.
            totalText.setTextColor(activity.getResources().getColor(R.color.red_400));
        } else {
            totalText.setTextColor(totalColors);
        }
        totalText.setText(currency.format(total));
    }

    private void updateAdapter() {
        Log.i(TAG, "updateAdapter()");
        // A new cursor replaces the field, so any row position from an earlier tap is gone.
        setCursor();
        adapterList.changeCursor(cursor);
        layoutVisibility();
        updateTotal();
    }

    private void updateSpinnerFilter() {
        Log.i(TAG, "updateSpinnerFilter()");

        // Any sign other than "+" or "-", such as "+-", shows the all label.
        if (sign.equals("+")) {
            spinnerFilter.setText(R.string.incomes);
        } else if (sign.equals("-")) {
            spinnerFilter.setText(R.string.expenses);
        } else {
            spinnerFilter.setText(R.string.all);
        }
    }

    private void setCursorAdapter() {
        Log.i(TAG, "setCursorAdapter()");
        // The adapter being replaced does not close its cursor, so the old one is closed here.
        if (cursor != null) cursor.close();
        setCursor();
        // The adapter gets the database as well as the cursor.
        adapterList = new AdapterList(context, cursor, 1, database);
        listView.setAdapter(adapterList);
        layoutVisibility();
    }

    private void setCursor() {
        Log.i(TAG, "setCursor()");
        // Each call runs a new query; the field is simply overwritten.
        cursor = database.getCursorMovementsByProject(fk_project, sign);
    }

    private void getPKUser() {
        Log.i(TAG, "getPKUser()");
        ValidationGetPk validationGetPk = new ValidationGetPk(context);
        pk = validationGetPk.getPk();
        owner = validationGetPk.getOwner();
    }

    private void setPermissions() {
        Log.i(TAG, "setPermission()");
        // Owner 0 means a sub-user, whose update and delete flags come from the sub_users row with
        // key pk; any other owner value keeps both true.
        if (owner == 0) {
            Cursor subAccount = database.getCursorByPk(pk, "sub_users", "pk_sub_user");
            canUpdate = database.getBoolean(subAccount, "column_update");
            canDelete = database.getBoolean(subAccount, "column_delete");
            // The permission cursor is closed here since nothing else holds it.
            subAccount.close();
        }
    }

    private boolean validations(double amount, int fk_category, String detail) {
        Log.i(TAG, "validations()");
        Log.i(TAG, "fk category " + fk_category);
        Log.i(TAG, "amount " + amount);
        Log.i(TAG, "description " + detail);

        String message;

        // Checks run in this order and the first failure shows its message, so a detail with an
        // apostrophe is reported even if the amount is also 0.
        if (detail.contains("'")) {
            customDialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
            return false;
        } else if (fk_category == 0) {
            customDialog.createDialog(R.string.message_attention_02, "", R.layout.dialog_attention);
            return false;
        } else if (amount == 0) {
            customDialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            return false;
        } else if (detail.length() > 200) {
            message = getString(R.string.add_description) + " 200";
            customDialog.createDialog(R.string.characters_exceeded, message, R.layout.dialog_attention);
            return false;
        } else if (editAmount.length() > 20) {
            message = getString(R.string.add_amount) + " 20";
            customDialog.createDialog(R.string.characters_exceeded, message, R.layout.dialog_attention);
            return false;
        } else return true;
    }

    private void showDialogFilter() {
        Log.i(TAG, "showDialogFilter()");
        Dialog dialog = customDialog.buildDialog(R.layout.menu);

        ListView menuList = dialog.findViewById(R.id.listMenu);
        List<String> filters = getListFilters();
        AdapterText adapter = new AdapterText(context, filters);
        menuList.setAdapter(adapter);
        // The filter choice comes back through the router to onFilterSelected with this dialog.
        menuList.setOnItemClickListener(new ItemClickRouter(this, dialog, 0));
    }

    private void onFilterClick(View view) {
        showDialogFilter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated()");
        view.requestLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // The shared cursor is closed when the fragment is destroyed.
        if(cursor != null) cursor.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach()");
    }

    private void closeRefresh(boolean refresh) {
        Log.i(TAG, "closeRefresh()");
        // The spinner is always stopped; the list and total are only rebuilt when refresh is true.
        refreshLayout.setRefreshing(false);
        refreshLayout.cancelLongPress();
        if (refresh) {
            // setCursorAdapter closes the old cursor before building the new adapter.
            setCursorAdapter();
            updateTotal();
        }
    }

    // Entry points used by the listener classes
    public static void dispatchFilterSelected(FragmentListRecords records, Dialog dialog, AdapterView<?> parent, View v, int position, long id) {
        // Reached from the filter dialog with the tapped filter position.
        records.onFilterSelected(dialog, parent, v, position, id);
    }

    public static void dispatchSyncProject(FragmentListRecords records, Boolean success) {
        records.onSyncProject(success);
    }

    public static void dispatchSaveMovements(FragmentListRecords records, UploadInformation task, Boolean success) {
        records.onSaveMovements(task, success);
    }

    public static void dispatchRecordDeleted(FragmentListRecords records, boolean refresh) {
        // Reached from the delete dialog's listener after a movement is removed.
        records.onRecordDeleted(refresh);
    }

    public static void dispatchDateChanged(FragmentListRecords records, String date) {
        records.onDateChanged(date);
    }

    public static void dispatchTimeSet(FragmentListRecords records, RadialPickerLayout radialPickerLayout, int hour, int minute, int second) {
        records.onTimeSet(radialPickerLayout, hour, minute, second);
    }

    public static void dispatchFilterClick(FragmentListRecords records, View view) {
        records.onFilterClick(view);
    }

    public static void dispatchUpInformation(FragmentListRecords records, UploadInformation task, Boolean success) {
        records.onUpInformation(task, success);
    }

    public static void dispatchListItemClick(FragmentListRecords records, AdapterView<?> parent, View view, int position, long id) {
        // Reached from the list's item click dispatcher with the tapped position.
        records.onListItemClick(parent, view, position, id);
    }

    public static void dispatchCategoryClick(FragmentListRecords records, String sign, View v) {
        records.onCategoryClick(sign, v);
    }

    public static void dispatchTimeClick(FragmentListRecords records, View v) {
        records.onTimeClick(v);
    }

    public static void dispatchShareClick(FragmentListRecords records, View view) {
        records.onShareClick(view);
    }

    public static void dispatchRefresh(FragmentListRecords records) {
        records.onRefresh();
    }

    public static void dispatchPopupItemClick(FragmentListRecords records, View view, Dialog dialog, AdapterView<?> parent, View itemView,
            int position, long id) {
        // Position is the popup menu entry, 0 for update and 1 for delete.
        records.onPopupItemClick(view, dialog, parent, itemView, position, id);
    }

    public static void dispatchCloseClick(Dialog dialog, View v) {
        onCloseClick(dialog, v);
    }

    public static void dispatchDateClick(FragmentListRecords records, int year, int month, int day, View v) {
        records.onDateClick(year, month, day, v);
    }

    public static void dispatchOkClick(FragmentListRecords records, Dialog dialog, int pk_movement, String sign, View v) {
        // Reached from the edit dialog's OK button with the key and sign bound when it opened.
        records.onOkClick(dialog, pk_movement, sign, v);
    }

    public static void dispatchCloseRefresh(FragmentListRecords records, boolean refresh) {
        // Ends a refresh; true rebuilds the list and total.
        records.closeRefresh(refresh);
    }
}
