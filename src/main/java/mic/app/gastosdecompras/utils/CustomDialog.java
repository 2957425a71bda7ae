/*
 * Builds and shows the app's dialogs over one Context and keeps the state their buttons need after
 * the show method has returned. Every show method goes through buildDialog, which shows the dialog
 * at once and records it as currentDialog, then hands this instance to the button listeners so the
 * static handlers can reach it. The handlers read what the show method stored: pkDelete,
 * viewDelete and onFinished for a delete, textDate for the calendar, requestCode for the settings
 * screen. Each show call overwrites these fields and currentDialog, so an earlier dialog still
 * open on the same instance acts on the later values.
 */
package mic.app.gastosdecompras.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialoglisteners.CustomDialogButtonListener;
import app.dialoglisteners.CustomDialogClickListener;
import app.dialoglisteners.CustomDialogDateClickListener;
import app.dialoglisteners.DialogClickListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityBilling;
import mic.app.gastosdecompras.activities.ActivityClickDispatcher;
import mic.app.gastosdecompras.activities.TextDialogClickHandler;
import mic.app.gastosdecompras.adapters.AdapterCategories;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Delete;

/**
 * Builds the app's dialogs. buildDialog returns the dialog already shown. The static methods are
 * the buttons' handlers, reached through the listener classes in app.dialoglisteners and through
 * ActivityClickDispatcher and TextDialogClickHandler.
 */
public class CustomDialog {

    private static final String TAG = "CUSTOM_DIALOG";
    private final Context context;
    private final Functions functions;
    // The dialog built last; the positive, negative and neutral buttons act on it.
    private Dialog currentDialog;
    // What showDialogDelete asked for, read by its confirm button.
    private int pkDelete;
    /**
     * The row view that plays the delete animation once the record is gone.
     */
    private View viewDelete;
    private OnFinished onFinished;
    // The text showDialogCalendar writes the picked date into.
    private TextView textDate;
    /**
     * Passed by confirmClick to startActivityForResult so the caller can recognise the result from
     * the settings screen.
     */
    private int requestCode;

    /**
     * Gets the picked date in the stored yyyy-MM-dd form, not the display form.
     */
    public interface OnUpdatedDate {
        void updated(String date);
    }

    /**
     * In this class it is only called with true, after the delete animation delay.
     */
    public interface OnFinished {
        void finished(boolean finished);
    }

    public CustomDialog(Context context) {
        this.context = context;
        // One Functions is built per instance and shared by the toasts and by pickDateClick's date
        // formatting.
        functions = new Functions(context);
    }

    /**
     * Message dialog (dialog_attention or dialog_information): the title resource, a detail text
     * under it when there is one, and OK.
     */
    public void createDialog(int title, String message, int layout) {
        Dialog dialog = buildDialog(layout);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView textLine1 = dialog.findViewById(R.id.textLine1);
        titleDialog.setText(title);
        textLine1.setText(message);
        // TextUtils.isEmpty is true for null as well as for "", so either one hides the detail
        // line and leaves only the title.
        if (TextUtils.isEmpty(message)) textLine1.setVisibility(View.GONE);
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new DialogClickListener(dialog, 1));
    }

    public Dialog buildDialog(int layout) {
        Log.i(TAG, "buildDialog()");
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView; Android rejects a feature
        // request once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
        // Each build replaces currentDialog, which positiveClick, negativeClick and neutralClick
        // dismiss.
        currentDialog = dialog;
        return dialog;
    }

    /**
     * Builds a list dialog exactly as buildDialog does, so it also becomes currentDialog.
     */
    public Dialog buildDialogList(int layout) {
        return buildDialog(layout);
    }

    /**
     * Asks before deleting a movement or a category; once deleted, the row plays the delete
     * animation and onFinished gets true.
     */
    public void showDialogDelete(String table, int pk, View view, OnFinished onFinished) {
        Log.i(TAG, "showDialogDelete()");
        // Stored before the dialog is shown, because the confirm handler runs later and reads them
        // from these fields.
        pkDelete = pk;
        viewDelete = view;
        this.onFinished = onFinished;
        Dialog dialog = buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        textBody.setText(R.string.dialog_question_delete);
        // Unlike pk and view, the table name travels with the listener rather than in a field.
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new ActivityClickDispatcher(this, dialog, table, 9));
        dialog.findViewById(R.id.buttonClose).setOnClickListener(new CustomDialogButtonListener(this, dialog, 1));
    }

    public static void onConfirmClick(CustomDialog customDialog, String table, Dialog dialog, View view) {
        // delete posts the onFinished callback itself, so dismissing the dialog afterwards does
        // not cancel the pending callback.
        customDialog.delete(table);
        dialog.dismiss();
    }

    private void delete(String table) {
        DatabaseV2 database = new DatabaseV2(context);
        // Only the exact table name categories is soft-deleted by setting deleted to 1; any other
        // name goes to deleteMovement. For pk 7 the update becomes UPDATE categories SET deleted =
        // 1 WHERE pk_category = 7.
        if (table.equals("categories")) {
            database.getWritableDatabase().execSQL("UPDATE categories SET deleted = 1 WHERE pk_category = ?", new Object[]{pkDelete});
            // The server is told about the deleted category only when getFkSubscription is above
            // 0; otherwise the change stays local.
            if (new Utilities(context).getFkSubscription() > 0)
                new Delete(context).jsonDeleteCategories(pkDelete);
        } else {
            database.deleteMovement(pkDelete);
        }
        // The animation starts at once, while onFinished is posted to the main looper and runs on
        // the UI thread after animation_delete_delay milliseconds, once the animation has had that
        // long to play.
        viewDelete.startAnimation(AnimationUtils.loadAnimation(context, R.anim.delete));
        new Handler(Looper.getMainLooper()).postDelayed(() -> onFinished.finished(true),
                context.getResources().getInteger(R.integer.animation_delete_delay));
    }

    /**
     * Lists the categories of the sign; the chosen name is written into textView.
     */
    public void dialogListViewCategories(String sign, TextView textView) {
        DatabaseV2 database = new DatabaseV2(context);
        // The cursor stays open while the list is shown, because the adapter and the click handler
        // both read it; the dismiss listener closes it.
        Cursor cursor = database.getCursorCategories(sign);
        Dialog dialog = buildDialogList(R.layout.menu);
        ListView listView = dialog.findViewById(R.id.listMenu);
        listView.setAdapter(new AdapterCategories(context, cursor, database));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Moves the shared cursor to the clicked row before reading category_name from it.
            cursor.moveToPosition(position);
            textView.setText(database.getString(cursor, "category_name"));
            dialog.dismiss();
        });
        // Runs on every dismissal, after a pick or a back press alike, so the cursor is closed
        // either way.
        dialog.setOnDismissListener(d -> cursor.close());
    }

    /**
     * Month is 1-12, as in the stored date. The picked date goes to textView in the display form
     * and to onUpdatedDate as yyyy-MM-dd.
     */
    public void showDialogCalendar(TextView textView, int year, int month, int day, OnUpdatedDate onUpdatedDate) {
        // Kept in a field for pickDateClick; a later showDialogCalendar on the same instance
        // redirects where the date is written.
        textDate = textView;
        Dialog dialog = buildDialog(R.layout.dialog_calendar);
        DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        // DatePicker counts months 0-11, so the stored month 3 (March) is set as 2.
        datePicker.updateDate(year, month - 1, day);
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new CustomDialogDateClickListener(this, onUpdatedDate, dialog, 0));
        dialog.findViewById(R.id.buttonClose).setOnClickListener(new CustomDialogDateClickListener(this, onUpdatedDate, dialog, 1));
    }

    public static void pickDateClick(CustomDialog customDialog, OnUpdatedDate onUpdatedDate, Dialog dialog, View view) {
        DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        Functions functions = customDialog.functions;
        // getMonth() + 1 brings the month back to 1-12 and both parts are padded: picking 5 March
        // 2024 gives month 2 + 1 = 3 and the text 2024-03-05.
        String date = datePicker.getYear() + "-" + functions.doubleDigit(datePicker.getMonth() + 1)
                + "-" + functions.doubleDigit(datePicker.getDayOfMonth());
        // The view gets the display form, while the listener below gets the stored form.
        customDialog.textDate.setText(functions.getDateToDisplay(date));
        onUpdatedDate.updated(date);
        dialog.dismiss();
    }

    // Closes the calendar, leaving the date as it was set.
    public static void closeDateClick(CustomDialog customDialog, OnUpdatedDate onUpdatedDate, Dialog dialog, View view) {
        dialog.dismiss();
    }

    public void showDialogCategoryCreate(String sign) {
        Dialog dialog = buildDialog(R.layout.dialog_edit_category);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        EditText editCategory = dialog.findViewById(R.id.editCategory);
        titleDialog.setText(R.string.add_category);
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new TextDialogClickHandler(this, editCategory, sign, dialog, 2));
        dialog.findViewById(R.id.buttonClose).setOnClickListener(new DialogClickListener(dialog, 0));
    }

    public static void onTextConfirmClick(CustomDialog customDialog, EditText editText, String sign, Dialog dialog, View view) {
        // The name is trimmed first, so "  Food " is checked and saved as Food.
        customDialog.createCategory(editText.getText().toString().trim(), sign, dialog);
    }

    // An empty or existing name keeps the dialog open.
    private void createCategory(String name, String sign, Dialog dialog) {
        DatabaseV2 database = new DatabaseV2(context);
        // Compares without regard to case against every category name the cursor returns for this
        // sign and stops at the first match; with Food already there, typing food counts as a
        // duplicate.
        Cursor cursor = database.getCursorCategories(sign);
        boolean duplicate = false;
        for (boolean row = cursor.moveToFirst(); row && !duplicate; row = cursor.moveToNext())
            duplicate = name.equalsIgnoreCase(database.getString(cursor, "category_name"));
        cursor.close();
        // The empty check comes first, so a blank name always shows the valid-name toast; both
        // toasts leave the dialog open for correction.
        if (name.isEmpty()) {
            functions.toast(R.string.category_valid_name);
        } else if (duplicate) {
            functions.toast(R.string.category_duplicate);
        } else {
            // This is the only branch that saves and the only one that dismisses.
            database.insertCategory(name, sign);
            showMessageSaved();
            dialog.dismiss();
        }
    }

    public void showDialogAbout() {
        Dialog dialog = buildDialog(R.layout.dialog_attention);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView textLine1 = dialog.findViewById(R.id.textLine1);
        titleDialog.setText(R.string.dialog_about);
        // getVersion may return empty text, in which case the version line gets an empty argument.
        textLine1.setText(context.getString(R.string.app_name) + "\n" + context.getString(R.string.dialog_version, getVersion()));
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new CustomDialogClickListener(this, 2));
    }

    /**
     * Tells that the option needs a plan; OK opens the Pro screen.
     */
    public void showDialogPlanRequired() {
        Dialog dialog = buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        textBody.setText(R.string.dialog_message_plan);
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new CustomDialogClickListener(this, 0));
        dialog.findViewById(R.id.buttonClose).setOnClickListener(new CustomDialogClickListener(this, 1));
    }

    public static void positiveClick(CustomDialog customDialog, View view) {
        // This dismisses currentDialog, not the dialog that was clicked, so the plan dialog must
        // be the last one built on this instance.
        customDialog.currentDialog.dismiss();
        // The billing screen is started from this instance's Context after the dialog is closed.
        customDialog.context.startActivity(new Intent(customDialog.context, ActivityBilling.class));
    }

    public static void negativeClick(CustomDialog customDialog, View view) {
        customDialog.currentDialog.dismiss();
    }

    /**
     * Like negativeClick, the neutral button only closes currentDialog.
     */
    public static void neutralClick(CustomDialog customDialog, View view) {
        customDialog.currentDialog.dismiss();
    }

    public void showMessageSaved() {
        functions.toast(R.string.dialog_message_saved);
    }

    public void showMessageDeleted() {
        functions.toast(R.string.dialog_message_deleted);
    }

    /**
     * After a permission was denied: OK opens the app's system settings, with requestCode for the
     * result. The context must be an Activity.
     */
    public void showDialogPermission(int requestCode) {
        // Kept for confirmClick, which runs after this method has returned.
        this.requestCode = requestCode;
        Dialog dialog = buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        textBody.setText(R.string.dialog_message_permission);
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new CustomDialogButtonListener(this, dialog, 0));
        dialog.findViewById(R.id.buttonClose).setOnClickListener(new CustomDialogButtonListener(this, dialog, 1));
    }

    public static void confirmClick(CustomDialog customDialog, Dialog dialog, View view) {
        dialog.dismiss();
        // The package URI makes the system open this app's own details page. The cast needs an
        // Activity context; any other Context throws ClassCastException here.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", customDialog.context.getPackageName(), null));
        ((Activity) customDialog.context).startActivityForResult(intent, customDialog.requestCode);
    }

    public static void dismissConfirm(CustomDialog customDialog, Dialog dialog, View view) {
        dialog.dismiss();
    }

    // The popup is as wide as its anchor and opens below it.
    public PopupWindow buildPopupWindow(View anchor) {
        PopupWindow popupWindow = new PopupWindow(context);
        // getWidth() is 0 until the anchor has been laid out, so build the popup only after
        // layout.
        popupWindow.setWidth(anchor.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void displayPopup(PopupWindow popupWindow, View anchor, View content) {
        // The content is set at show time, so one PopupWindow can be reused with different
        // content.
        popupWindow.setContentView(content);
        popupWindow.showAsDropDown(anchor);
    }

    // The versionName of the manifest.
    public String getVersion() {
        try {
            // Flags 0 ask for the basic package info, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersion(): " + e.getMessage());
            // Empty text on failure lets showDialogAbout open anyway.
            return "";
        }
    }

    // Button handlers of dialogs whose one job is to close.
    public static void cancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void okClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void closeClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void deleteClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void saveClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void editClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void resetClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void finishClick(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
