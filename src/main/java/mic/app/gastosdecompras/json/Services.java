/*
 * Shared helpers for the JSON layer. The getters read a value from org.json objects and, on
 * JSONException, report the error to Crashlytics and Logcat and return a fallback instead of
 * throwing. The fallback is an empty array or object, 0, "" or -1, depending on the getter. The
 * *ToJson methods turn lists of model objects into JSONArray payloads, and boolean flags choose
 * which key fields go into each record. OnFinished is the one-shot callback that the asynchronous
 * requests use to report completion. The class also offers Toast and dialog helpers that show
 * server messages to the user.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelCategoryInfo;
import mic.app.gastosdecompras.models.ModelMovementsInfo;
import mic.app.gastosdecompras.models.ModelOldCategories;
import mic.app.gastosdecompras.models.ModelOldMovements;
import mic.app.gastosdecompras.models.ModelOldProjects;
import mic.app.gastosdecompras.models.ModelPreferenceInfo;
import mic.app.gastosdecompras.models.ModelProjectsInfo;
import mic.app.gastosdecompras.models.ModelSubUserInfo;
import mic.app.gastosdecompras.models.ModelUserInfo;
import mic.app.gastosdecompras.utils.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

    /**
     * Callback used to chain asynchronous requests; the Boolean carries the outcome of the step
     * that just finished.
     */
    public interface OnFinished {
        void onFinish(Boolean result);
    }
    private static final String TAG = "JSON_SERVICES";

    /**
     * Sends the exception to Crashlytics and writes its message at error level under the given
     * tag. Every catch block in this class routes through here.
     */
    public static void logError(String tag, Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.e(tag, e.getMessage());
    }

    /**
     * Returns an empty array when the key is missing or its value is not an array, so callers can
     * loop over the result without checking for null.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String attribute) {
        try {
            return jsonObject.getJSONArray(attribute);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONArray();
    }

    /**
     * Same as getJsonArray with the key fixed to data.
     */
    public static JSONArray getDataArray(JSONObject jsonObject) {
        try {
            return jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONArray();
    }

    /**
     * A missing index, missing key or non-numeric value yields 0, which cannot be told apart from
     * a real 0.0 in the data.
     */
    public static double getDoubleAt(JSONArray array, String tag, int index) {
        try {
            return array.getJSONObject(index).getDouble(tag);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return 0;
    }

    /**
     * An empty array throws on index 0 and returns 0, so a stored 0 and an empty result look the
     * same to the caller.
     */
    public static int getIntOfFirst(JSONArray array, String tag) {
        try {
            return array.getJSONObject(0).getInt(tag);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return 0;
    }

    /**
     * Indexed form of getIntOfFirst, with the same fallback of 0 for any failure.
     */
    public static int getIntAt(JSONArray array, String tag, int index) {
        try {
            return array.getJSONObject(index).getInt(tag);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return 0;
    }

    /**
     * With single set, each record carries only category_name, sign and deleted. Otherwise
     * fk_subscription is added, plus pk_category when pk is set; for example, pk=true and
     * single=false gives five keys.
     */
    public static JSONArray categoriesToJson(List<ModelCategoryInfo> categories, boolean pk, boolean single){
        JSONArray jsonArray = new JSONArray();
        for (ModelCategoryInfo category : categories) {
            JSONObject record = new JSONObject();
            try {
                if (!single) {
                    if (pk) {
                        record.put("pk_category", category.getPk_category());
                    }
                    record.put("fk_subscription", category.getFk_subscription());
                }
                record.put("category_name", category.getCategory_name());
                record.put("sign", category.getSign());
                record.put("deleted", category.getDeleted());
            } catch (JSONException e) {
                // The record is still appended after a failed put, so the output always has one
                // entry per input element, possibly with some keys missing.
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * Field choice: single adds fk_project, project_name and category_name. Without single,
     * pkMovement writes only pk_movement and pk is ignored. If pkMovement is not set, fk_user and
     * fk_project are written, plus fk_sub_user when pk is not set. The fields after the branch are
     * always written.
     */
    public static JSONArray movementsToJson(List<ModelMovementsInfo> movements, boolean pk, boolean pkMovement, boolean single) {
        JSONArray jsonArray = new JSONArray();
        for (ModelMovementsInfo movement : movements) {
            JSONObject record = new JSONObject();
            try {
                if (!single) {
                    if (pkMovement) {
                        record.put("pk_movement", movement.getPk_movement());
                    } else {
                        record.put("fk_user", movement.getFk_user());
                        if (!pk) {
                            record.put("fk_sub_user", movement.getSub_user());
                        }
                        record.put("fk_project", movement.getFk_project());
                    }
                } else {
                    // Example: single=false with pkMovement=true gives pk_movement plus the twelve
                    // shared fields below, thirteen keys in all.
                    record.put("fk_project", movement.getFk_project());
                    record.put("project_name",movement.getProject_name());
                    record.put("category_name", movement.getCategory_name());
                }
                record.put("hour", movement.getHour());
                record.put("week", movement.getWeek());
                record.put("fk_category", movement.getFk_category());
                record.put("sign", movement.getSign());
                record.put("detail", movement.getDetail());
                record.put("date_idx", movement.getDate_idx());
                record.put("month", movement.getMonth());
                record.put("fortnight", movement.getFortnight());
                record.put("date", movement.getDate());
                record.put("day", movement.getDay());
                record.put("year", movement.getYear());
                // org.json's put rejects NaN or infinite doubles with JSONException, which lands
                // in the catch below and leaves the later keys out of this record.
                record.put("amount", movement.getAmount());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * Serializes the older category model using Spanish key names; there are no flags, so every
     * record has the same four keys.
     */
    public static JSONArray oldCategoriesToJson(List<ModelOldCategories> categories){
        JSONArray jsonArray = new JSONArray();
        for (ModelOldCategories oldCategory : categories) {
            JSONObject record = new JSONObject();
            try {
                record.put("proyecto", oldCategory.getProject());
                record.put("categoria", oldCategory.getName());
                record.put("signo", oldCategory.getSign());
                record.put("selecto", oldCategory.getSelected());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * Older movement format: thirteen fixed keys with Spanish names, except year.
     */
    public static JSONArray oldMovementsToJson(List<ModelOldMovements> oldMovements) {
        JSONArray jsonArray = new JSONArray();
        for (ModelOldMovements oldMovement : oldMovements) {
            JSONObject record = new JSONObject();
            try {
                record.put("proyecto", oldMovement.getProject());
                record.put("categoria", oldMovement.getCategory());
                record.put("cantidad", oldMovement.getAmount());
                record.put("signo", oldMovement.getSign());
                record.put("detalle", oldMovement.getDetail());
                record.put("fecha_idx", oldMovement.getDate_idx());
                record.put("fecha", oldMovement.getDate());
                record.put("hora", oldMovement.getHour());
                record.put("dia", oldMovement.getDay());
                record.put("semana", oldMovement.getWeek());
                record.put("quincena", oldMovement.getFortnight());
                record.put("mes", oldMovement.getMonth());
                record.put("year", oldMovement.getYear());

            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * Key names are written exactly as the receiving side reads them, including saldo_incial.
     */
    public static JSONArray oldProjectsToJson(List<ModelOldProjects> projects) {
        JSONArray jsonArray = new JSONArray();
        for (ModelOldProjects oldProject : projects) {
            JSONObject record = new JSONObject();
            try {
                record.put("proyecto", oldProject.getProject());
                record.put("saldo_incial", oldProject.getInitial_balance());
                record.put("activo", oldProject.getActivate());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * pk_preference is left out when single is set. The ISO-code flag is written under the key
     * show_isocode, not show_iso_code.
     */
    public static JSONArray preferencesToJson(List<ModelPreferenceInfo> preferences, boolean single){
        JSONArray jsonArray = new JSONArray();
        for (ModelPreferenceInfo preference : preferences) {
            JSONObject record = new JSONObject();
            try {
                if (!single) {
                    record.put("pk_preference", preference.getPk_preference());
                }
                record.put("symbol_side", preference.getSymbol_side());
                record.put("show_symbol", preference.getShow_symbol());
                record.put("show_isocode", preference.getShow_iso_code());
                record.put("decimal_format", preference.getDecimal_format());
                record.put("decimal_number", preference.getDecimal_number());
                record.put("date_format", preference.getDate_format());
                record.put("time_format", preference.getTime_format());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * deleted is written as 0 for every project, whatever the model holds. When single is set,
     * selected replaces fk_subscription and pk_project.
     */
    public static JSONArray projectsToJson(List<ModelProjectsInfo> projects, boolean pk, boolean single) {
        JSONArray jsonArray = new JSONArray();
        for (ModelProjectsInfo project : projects) {
            JSONObject record = new JSONObject();
            try {
                if (!single) {
                    record.put("fk_subscription", project.getFk_subscription());
                    if (pk) {
                        record.put("pk_project", project.getPk_project());
                    }
                } else {
                    record.put("selected", project.getSelected());
                }
                record.put("project_name", project.getProject_name());
                record.put("initial_balance", project.getInitial_balance());
                record.put("deleted", 0);
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * Fixed set of nine keys per sub-user, including the password and the three column permission
     * values.
     */
    public static JSONArray subUsersToJson(List<ModelSubUserInfo> subUsers){
        JSONArray jsonArray = new JSONArray();
        for (ModelSubUserInfo subUser : subUsers) {
            JSONObject record = new JSONObject();
            try {
                record.put("pk_sub_user", subUser.getPk_sub_user());
                record.put("email", subUser.getEmail());
                record.put("password", subUser.getPassword());
                record.put("name", subUser.getName());
                record.put("deleted", subUser.getDeleted());
                record.put("column_add", subUser.getColumn_add());
                record.put("column_update", subUser.getColumn_update());
                record.put("column_delete", subUser.getColumn_delete());
                record.put("fk_currency", subUser.getFk_currency());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * Fixed set of six keys per user; license and country_code are not part of this payload.
     */
    public static JSONArray usersToJson(List<ModelUserInfo> users){
        JSONArray jsonArray = new JSONArray();
        for (ModelUserInfo user : users) {
            JSONObject record = new JSONObject();
            try {
                record.put("pk_user", user.getPk_user());
                record.put("email", user.getEmail());
                record.put("name", user.getName());
                record.put("password", user.getPassword());
                record.put("city", user.getCity());
                record.put("fk_currency", user.getFk_currency());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(record);
        }
        return jsonArray;
    }

    /**
     * Returns "" when the array is empty, when the first element is not an object or when the key
     * is absent.
     */
    public static String getStringOfFirst(JSONArray jsonArray, String attribute) {
        try {
           return jsonArray.getJSONObject(0).getString(attribute);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return "";
    }

    public static String getStringAt(JSONArray jsonArray, String attribute, int index) {
        try {
            return jsonArray.getJSONObject(index).getString(attribute);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return "";
    }

    /**
     * Note the argument order: the index comes first, unlike getStringAt and getIntAt.
     */
    public static JSONObject getJsonObjectAt(int i, JSONArray jsonArray) {
        try {
            return jsonArray.getJSONObject(i);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONObject();
    }

    /**
     * Returns an empty JSONObject on failure, so a chained lookup on the result falls through to
     * the other getters' defaults rather than throwing.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String attribute) {
        try {
            return jsonObject.getJSONObject(attribute);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONObject();
    }

    /**
     * Reads the message key of a server response, or "" if it is absent.
     */
    public static String getMessage(JSONObject jsonObject){
        try {
            return jsonObject.getString("message");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return "";
    }

    /**
     * -1 marks a response whose status key is missing or not an int, so it can be told apart from
     * any status the JSON actually holds.
     */
    public static int getStatus(JSONObject jsonObject){
        try {
            return jsonObject.getInt("status");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return -1;
    }

    public static void logInfo(String message){
        Log.i(TAG, message);
    }

    /**
     * Shows the save-error string as a long Toast and logs the same text, resolved from resources,
     * under this class's tag.
     */
    public static void showSaveErrorToast(Context context){
        Toast.makeText(context, R.string.message_server_save_error, Toast.LENGTH_LONG).show();
        Log.i(TAG, context.getResources().getString(R.string.message_server_save_error));
    }

    public static void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Log.i(TAG, message);
    }

    /**
     * Unlike the other helpers this is an instance method, so callers need a Services object. The
     * dialog uses the server_error title and the dialog_attention layout.
     */
    public void dialogError(Context context, String message){
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
    }
}
