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

/**
 * Static helpers around org.json. Read failures are sent to Crashlytics and logcat, and the helper
 * returns a fallback value instead of throwing.
 */
public class Services {

    public interface OnFinished {
        void onFinish(Boolean result);
    }
    private static final String TAG = "JSON_SERVICES";

    public static void logError(String tag, Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.e(tag, e.getMessage());
    }

    /**
     * A missing key or a non-array value yields an empty array. Callers can loop over the result
     * without a null check.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String attribute) {
        try {
            return jsonObject.getJSONArray(attribute);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONArray();
    }

    public static JSONArray getDataArray(JSONObject msg) {
        try {
            return msg.getJSONArray("data");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONArray();
    }

    /**
     * An index out of range or a missing tag returns 0, which cannot be told apart from a stored
     * 0.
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
     * org.json coerces here: the string "12" gives 12, and 3.9 is truncated to 3. An empty array
     * returns 0.
     */
    public static int getIntOfFirst(JSONArray array, String tag) {
        try {
            return array.getJSONObject(0).getInt(tag);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return 0;
    }

    public static int getIntAt(JSONArray array, String tag, int index) {
        try {
            return array.getJSONObject(index).getInt(tag);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return 0;
    }

    /**
     * With single set, only name, sign and deleted are written. Otherwise fk_subscription is
     * added, and pk_category is added too when pk is set.
     */
    public static JSONArray categoriesToJson(List<ModelCategoryInfo> categories, boolean pk, boolean single){
        JSONArray jsonArray = new JSONArray();
        for (ModelCategoryInfo l : categories) {
            JSONObject obj = new JSONObject();
            // If any put throws, the remaining fields of that object are skipped. The partial
            // object is still appended, so the output always has one entry per input item.
            try {
                if (!single) {
                    if (pk) {
                        obj.put("pk_category", l.getPk_category());
                    }
                    obj.put("fk_subscription", l.getFk_subscription());
                }
                obj.put("category_name", l.getCategory_name());
                obj.put("sign", l.getSign());
                obj.put("deleted", l.getDeleted());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    /**
     * Field choice: single adds fk_project, project_name and category_name. Without single,
     * pk_user writes only pk_movement and pk is ignored. If pk_user is not set, fk_user and
     * fk_project are written, plus fk_sub_user when pk is not set. The fields after the branch are
     * always written.
     */
    public static JSONArray movementsToJson(List<ModelMovementsInfo> movements, boolean pk, boolean pk_user, boolean single) {
        JSONArray jsonArray = new JSONArray();
        for (ModelMovementsInfo l : movements) {
            JSONObject obj = new JSONObject();
            try {
                if (!single) {
                    if (pk_user) {
                        obj.put("pk_movement", l.getPk_movement());
                    } else {
                        obj.put("fk_user", l.getFk_user());
                        if (!pk) {
                            obj.put("fk_sub_user", l.getSub_user());
                        }
                        obj.put("fk_project", l.getFk_project());
                    }
                } else {
                    obj.put("fk_project", l.getFk_project());
                    obj.put("project_name",l.getProject_name());
                    obj.put("category_name", l.getCategory_name());
                }
                obj.put("hour", l.getHour());
                obj.put("week", l.getWeek());
                obj.put("fk_category", l.getFk_category());
                obj.put("sign", l.getSign());
                obj.put("detail", l.getDetail());
                obj.put("date_idx", l.getDate_idx());
                obj.put("month", l.getMonth());
                obj.put("fortnight", l.getFortnight());
                obj.put("date", l.getDate());
                obj.put("day", l.getDay());
                obj.put("year", l.getYear());
                // JSONObject.put rejects NaN and infinite doubles. Because amount is the last put,
                // a bad amount leaves every other field in place.
                obj.put("amount", l.getAmount());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    /**
     * The older payloads use Spanish keys. These keys are sent exactly as written, so renaming one
     * changes what is sent.
     */
    public static JSONArray oldCategoriesToJson(List<ModelOldCategories> categories){
        JSONArray jsonArray = new JSONArray();
        for (ModelOldCategories l : categories) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("proyecto", l.getProject());
                obj.put("categoria", l.getName());
                obj.put("signo", l.getSign());
                obj.put("selecto", l.getSelected());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    public static JSONArray oldMovementsToJson(List<ModelOldMovements> oldMovements) {
        JSONArray jsonArray = new JSONArray();
        for (ModelOldMovements l : oldMovements) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("proyecto", l.getProject());
                obj.put("categoria", l.getCategory());
                obj.put("cantidad", l.getAmount());
                obj.put("signo", l.getSign());
                obj.put("detalle", l.getDetail());
                obj.put("fecha_idx", l.getDate_idx());
                obj.put("fecha", l.getDate());
                obj.put("hora", l.getHour());
                obj.put("dia", l.getDay());
                obj.put("semana", l.getWeek());
                obj.put("quincena", l.getFortnight());
                obj.put("mes", l.getMonth());
                obj.put("year", l.getYear());

            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    public static JSONArray oldProjectsToJson(List<ModelOldProjects> projects) {
        JSONArray jsonArray = new JSONArray();
        for (ModelOldProjects l : projects) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("proyecto", l.getProject());
                // The key is sent with this exact spelling.
                obj.put("saldo_incial", l.getInitial_balance());
                obj.put("activo", l.getActivate());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    /**
     * With single set, pk_preference is omitted.
     */
    public static JSONArray preferencesToJson(List<ModelPreferenceInfo> preference, boolean single){
        JSONArray jsonArray = new JSONArray();
        for (ModelPreferenceInfo l : preference) {
            JSONObject obj = new JSONObject();
            try {
                if (!single) {
                    obj.put("pk_preference", l.getPk_preference());
                }
                obj.put("symbol_side", l.getSymbol_side());
                obj.put("show_symbol", l.getShow_symbol());
                // The key is "show_isocode" even though the getter is getShow_iso_code.
                obj.put("show_isocode", l.getShow_iso_code());
                obj.put("decimal_format", l.getDecimal_format());
                obj.put("decimal_number", l.getDecimal_number());
                obj.put("date_format", l.getDate_format());
                obj.put("time_format", l.getTime_format());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    /**
     * With single set, "selected" is written in place of fk_subscription and pk_project.
     * pk_project is written only when pk is set and single is not.
     */
    public static JSONArray projectsToJson(List<ModelProjectsInfo> projects, boolean pk, boolean single) {
        JSONArray jsonArray = new JSONArray();
        for (ModelProjectsInfo l : projects) {
            JSONObject obj = new JSONObject();
            try {
                if (!single) {
                    obj.put("fk_subscription", l.getFk_subscription());
                    if (pk) {
                        obj.put("pk_project", l.getPk_project());
                    }
                } else {
                    obj.put("selected", l.getSelected());
                }
                obj.put("project_name", l.getProject_name());
                obj.put("initial_balance", l.getInitial_balance());
                // Every project is sent with deleted set to 0, whatever the model holds.
                obj.put("deleted", 0);
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    public static JSONArray subUsersToJson(List<ModelSubUserInfo> subUsers){
        JSONArray jsonArray = new JSONArray();
        for (ModelSubUserInfo l : subUsers) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("pk_sub_user", l.getPk_sub_user());
                obj.put("email", l.getEmail());
                obj.put("password", l.getPassword());
                obj.put("name", l.getName());
                obj.put("deleted", l.getDeleted());
                obj.put("column_add", l.getColumn_add());
                obj.put("column_update", l.getColumn_update());
                obj.put("column_delete", l.getColumn_delete());
                obj.put("fk_currency", l.getFk_currency());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    public static JSONArray usersToJson(List<ModelUserInfo> user){
        JSONArray jsonArray = new JSONArray();
        for (ModelUserInfo l : user) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("pk_user", l.getPk_user());
                obj.put("email", l.getEmail());
                obj.put("name", l.getName());
                obj.put("password", l.getPassword());
                obj.put("city", l.getCity());
                obj.put("fk_currency", l.getFk_currency());
            } catch (JSONException e) {
                logError(TAG, e);
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    /**
     * org.json converts non-string values, so the number 5 is returned as "5". An empty array or a
     * missing attribute returns "".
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
     * The argument order is index first, the reverse of getStringAt.
     */
    public static JSONObject getJsonObjectAt(int i, JSONArray jsonArray) {
        try {
            return jsonArray.getJSONObject(i);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONObject();
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String attribute) {
        try {
            return jsonObject.getJSONObject(attribute);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return new JSONObject();
    }

    public static String getMessage(JSONObject jsonObject){
        try {
            return jsonObject.getString("message");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        return "";
    }

    /**
     * The fallback is -1, so a missing or non-numeric status can be checked separately from a real
     * status code.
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
     * Toast.makeText needs a thread with a Looper, so this must run on the main thread.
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
     * Unlike the other helpers this method is not static, so callers need a Services instance.
     */
    public void dialogError(Context context, String message){
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
    }
}
