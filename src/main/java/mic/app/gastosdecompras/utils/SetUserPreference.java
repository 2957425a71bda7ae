package mic.app.gastosdecompras.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.GetData;
import mic.app.gastosdecompras.json.MultiTypeFinisher;

/**
 * Makes sure the local user state exists before the screens read it: the currencies (asked of the
 * server when the table is empty, else the built-in list), the default user and the preferences
 * row of the current account. Then it loads the preferences into "store_values" (Utilities) and
 * calls onFinish(true).
 */
public class SetUserPreference {

    private static final String TAG = "SET_USER_PREFERENCE";

    public interface OnFinished {
        void onFinish(Boolean isFirstLaunch);
    }

    public SetUserPreference(Context context, OnFinished onFinished) {
        Log.i(TAG, "SetUserPreference()");
        DatabaseV2 database = new DatabaseV2(context);
        if (database.isTableEmpty("currencies") && new NetworkState(context).isOnline()) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.message_progress_01));
            dialog.setCancelable(false);
            dialog.show();
            new GetData(context).getDataCurrencies(new MultiTypeFinisher(this, database, context, onFinished, dialog, 2));
        } else
            setPreferences(database, context, onFinished);
    }

    private void setPreferences(DatabaseV2 database, Context context, OnFinished onFinished) {
        if (database.isTableEmpty("currencies"))
            database.insertDefaultCurrencies();

        Cursor cursor = database.getCursorByPk(0, "users", "pk_user");
        if (cursor.getCount() == 0)
            database.insertDefaultUser(database);
        cursor.close();

        ValidationGetPk validationGetPk = new ValidationGetPk(context);
        int pk = validationGetPk.getPk();
        String where = validationGetPk.getOwner() == 1 ? "fk_user = ? AND fk_sub_user = 0" : "fk_sub_user = ?";
        cursor = database.getReadableDatabase().rawQuery("SELECT * FROM preferences WHERE " + where, new String[]{String.valueOf(pk)});
        if (cursor.getCount() == 0 && validationGetPk.getOwner() == 1)
            database.insertDefaultPreference(database, pk);
        cursor.close();

        new Utilities(context);
        onFinished.onFinish(true);
    }

    /** The end of the currencies request: the dialog goes and the preferences are set. */
    public static void handleCurrenciesLoaded(SetUserPreference setUserPreference, DatabaseV2 database, Context context,
                                              OnFinished onFinished, Dialog dialog, Boolean result) {
        dialog.dismiss();
        setUserPreference.setPreferences(database, context, onFinished);
    }
}
