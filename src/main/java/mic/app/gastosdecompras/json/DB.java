/*
 * Applies server JSON arrays to the local tables behind DatabaseV2, with one sync method per
 * table. Each method walks its array row by row through the static Services readers, writes each
 * row with an insert or update call on db, and then calls onFinish(true) on the callback it was
 * given. The movement, project, sub user and category syncs then run a delete pass that compares
 * local primary keys with the keys the server sent. When the server sent no rows, these syncs fall
 * back to ids from Utilities. syncSubUserLogin chains into syncSubscription, which fires the
 * callback for both.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance state that changes while it runs: exists, table and column are overwritten by
 * the project and category syncs. Calls on one instance should therefore not overlap.
 */
class DB extends Services {

    private static final String TAG = "DBS";

    /**
     * Every read, existence check, insert, update and delete goes through this object.
     */
    private final DatabaseV2 db;
    /**
     * Holds the result of the most recent existence check. It only means something inside the loop
     * iteration that set it.
     */
    private boolean exists = false;
    private final Utilities utilities;
    /**
     * Fallback subscription id for the project, category and sub user delete passes. It is used
     * when no rows arrived or the last row carried 0.
     */
    private final int fk_subscription;

    /**
     * Set at the start of syncProjects and syncCategories, and read by their existence checks.
     */
    private String table;
    private String column;

    public DB(DatabaseV2 db, Context context) {
        Log.i(TAG, "DB()");
        this.db = db;
        utilities = new Utilities(context);
        // Copied once into a final int, so a later change to the stored subscription is not seen
        // by this instance.
        this.fk_subscription = utilities.getFkSubscription();
    }

    /**
     * Writes each currency with setServerCurrencies and has no delete pass, so local currencies
     * missing from the array stay. An empty array only triggers the callback.
     */
    public final void syncCurrencies(JSONArray array, final Services.OnFinished onFinished) {
        Log.i(TAG, "Currencies()");
        for (int i = 0; i < array.length(); i++) {
            int pkCurrency = Services.getIntAt(array, "pk_currency", i);
            String isoCode = Services.getStringAt(array, "iso_code", i);
            String symbol = Services.getStringAt(array, "symbol", i);

            db.setServerCurrencies(pkCurrency, isoCode, symbol);
        }

        onFinished.onFinish(true);
    }

    /**
     * When projectOnly is true, the delete pass checks only the rows returned by
     * getListIntegerSubscriptionMovements for this user and pkProject. Otherwise it checks every
     * movement of the user.
     */
    public final void syncMovements(JSONArray movements, int pkProject, boolean projectOnly, final Services.OnFinished onFinished) {
        Log.i(TAG, "Movements()");
        // After the loop this holds fk_user of the last row. It stays 0 when the array is empty.
        int fkUserLocal = 0;

        // Collects every server pk_movement so the delete pass can tell which local rows the
        // server still has.
        ArrayList<Integer> serverIds = new ArrayList<>();
        //Insert -> database
        for (int i = 0; i < movements.length(); i++) {
            int pk_movement = Services.getIntAt(movements, "pk_movement", i);
            serverIds.add(pk_movement);
            double amount = Services.getDoubleAt(movements, "amount", i);
            String sign = Services.getStringAt(movements, "sign", i);
            String detail = Services.getStringAt(movements, "detail", i);
            String date = Services.getStringAt(movements, "date", i);
            String hour = Services.getStringAt(movements, "hour", i);
            int fk_project = Services.getIntAt(movements, "fk_project", i);
            int fk_category = Services.getIntAt(movements, "fk_category", i);
            int fk_user = Services.getIntAt(movements, "fk_user", i);
            String date_idx = Services.getStringAt(movements, "date_idx", i);

            String fkSubUserStr = Services.getStringAt(movements, "fk_sub_user", i);

            String server_date = Services.getStringAt(movements, "server_date", i);


            // fk_sub_user stays 0 for null, "null", ":null" or "". Any other text must parse as a
            // decimal int, for example "12" becomes 12, or parseInt throws NumberFormatException.
            int fk_sub_user = 0;
            if (fkSubUserStr != null && !fkSubUserStr.equals("null") && !fkSubUserStr.equals(":null") && !fkSubUserStr.equals("")) {
                fk_sub_user = Integer.parseInt(fkSubUserStr);
            }

            fkUserLocal = fk_user;

            // No existence check is made here; every server row is handed to insertMovement.
            db.insertMovement(pk_movement, amount, sign, detail, date, hour, fk_project, fk_category, fkUserLocal, fk_sub_user, server_date, date_idx);
        }

        List<Integer> localIds;

        //delete
        if (fkUserLocal == 0) {
            if (utilities.getOwner() == 1) {
                fkUserLocal = utilities.getPkUser();
            } else {
                fkUserLocal = utilities.getFkUser();
            }
        }

        // Starts with all of this user's movements. When projectOnly is set, the next call
        // replaces the list with the movements of this user in pkProject.
        localIds = db.getListIntegerSubscription("movements", "pk_movement", "fk_user", fkUserLocal);
        if (projectOnly) {
            localIds = db.getListIntegerSubscriptionMovements("movements", "pk_movement", "fk_user", fkUserLocal, pkProject);
        }

        // With server rows present, every listed local id missing from serverIds is deleted. For
        // example, server ids 4 and 7 against local ids 4, 7 and 9 delete only 9. contains() is a
        // linear scan, so the cost grows with local rows times server rows.
        if (movements.length() > 0) {
            for (int row : localIds) {
                if (!serverIds.contains(row)) {
                    db.delete(row, "movements", "pk_movement");
                }
            }

        } else {


            // With no server rows, each listed local row is read back. It is deleted unless its
            // server_date is exactly one space.
            for (int row : localIds) {
                String query = "SELECT * FROM movements WHERE pk_movement = " + row;
                Cursor cursor = db.getCursor(query);

                if (cursor.moveToFirst()) {
                    String serverDate = db.getString(cursor, "server_date");

                    if (!serverDate.equals(" ")) {
                        db.delete(row, "movements", "pk_movement");
                    }
                }
                cursor.close();
            }
        }

        onFinished.onFinish(true);
    }

    /**
     * For each preference row, updates it when pk_preference is already stored and inserts it
     * otherwise. There is no delete pass.
     */
    public final void syncPreferences(JSONArray preferences, final Services.OnFinished onFinished) {
        for (int i = 0; i < preferences.length(); i++) {
            int pk_preference = Services.getIntAt(preferences, "pk_preference", i);
            String fkUserStr = Services.getStringAt(preferences, "fk_user", i);
            int fk_user = 0;
            // Only the literal "null" maps to 0. Any other value must be a decimal integer for
            // parseInt.
            if (!fkUserStr.equals("null")) {
                fk_user = Integer.parseInt(fkUserStr);
            }

            String fkSubUserStr = Services.getStringAt(preferences, "fk_sub_user", i);

            int symbol_side = Services.getIntAt(preferences, "symbol_side", i);
            int show_symbol = Services.getIntAt(preferences, "show_symbol", i);
            int show_isocode = Services.getIntAt(preferences, "show_isocode", i);
            int decimal_format = Services.getIntAt(preferences, "decimal_format", i);
            int decimal_number = Services.getIntAt(preferences, "decimal_number", i);
            int date_format = Services.getIntAt(preferences, "date_format", i);
            int time_format = Services.getIntAt(preferences, "time_format", i);
            String server_date = Services.getStringAt(preferences, "server_date", i);

            int fk_sub_user = 0;
            if (!fkSubUserStr.equals("null")) {
                fk_sub_user = Integer.parseInt(fkSubUserStr);
            }

            String query = "SELECT * FROM preferences WHERE pk_preference = " + pk_preference;

            // The cursor is used only to test whether the row exists, and it is closed after each
            // row.
            Cursor cursor = db.getCursor(query);

            if (cursor.moveToFirst()) {
                // The update call gets no fk_user, fk_sub_user, date_format or time_format. Those
                // values are written only when the row is first inserted.
                db.updatePreferences(pk_preference, symbol_side, decimal_format, show_symbol, show_isocode, decimal_number, server_date);
            } else {
                db.insertPreferences(pk_preference, fk_user, fk_sub_user, symbol_side, decimal_format, show_symbol, show_isocode, decimal_number, date_format, time_format, server_date);
            }

            cursor.close();

        }

        onFinished.onFinish(true);
    }

    /**
     * A project row already present is updated through setDataServerProject, and only a row found
     * by none of the checks is inserted. When keepLocal is true, no local project is deleted.
     */
    public final void syncProjects(JSONArray projects, boolean keepLocal, final Services.OnFinished onFinished) {
        Log.i(TAG, "Projects()");
        table = "projects";
        column = "pk_project";
        // Ends as fk_subscription of the last project row. It is 0 when the array is empty.
        int fkSubscriptionLocal = 0;

        ArrayList<Integer> serverIds = new ArrayList<>();
        //Insert -> database
        for (int i = 0; i < projects.length(); i++) {
            int pk_project = Services.getIntAt(projects, "pk_project", i);
            fkSubscriptionLocal = Services.getIntAt(projects, "fk_subscription", i);
            String localName = Services.getStringAt(projects, "project_name", i);

            serverIds.add(pk_project);
            // The checks run in sequence and stop at the first hit. The first passes the name
            // against the column held in the column field (pk_project here). The second passes
            // pk_project against the server id as text, and the third passes project_name against
            // the name.
            exists = db.existStringSubscription(table, column, localName, fkSubscriptionLocal);
            double initialBalance = Services.getDoubleAt(projects, "initial_balance", i);
            int deleted = Services.getIntAt(projects, "deleted", i);
            String server_date = Services.getStringAt(projects, "server_date", i);

            if (!exists) {
                exists = db.existStringSubscription(table, "pk_project", String.valueOf(pk_project), fkSubscriptionLocal);
                if (!exists) {
                    exists = db.existStringSubscription(table, "project_name", localName, fkSubscriptionLocal);

                    if (!exists) {
                        db.insertProject(pk_project, localName, deleted, initialBalance, server_date, fkSubscriptionLocal);
                    } else {
                        db.setDataServerProject(pk_project, localName, deleted, initialBalance, server_date);
                    }
                } else {
                    db.setDataServerProject(pk_project, localName, deleted, initialBalance, server_date);

                }
            } else {
                db.setDataServerProject(pk_project, localName, deleted, initialBalance, server_date);
            }
        }

        List<Integer> localIds;

        //delete
        if (fkSubscriptionLocal == 0) {
            // Falls back to the subscription captured at construction, so the delete pass still
            // targets the current subscription when nothing arrived.
            fkSubscriptionLocal = fk_subscription;
        }

        localIds = db.getListIntegerSubscription("projects", "pk_project", "fk_subscription", fkSubscriptionLocal);

        if (!keepLocal) {
            // Same delete rule as for movements: with rows present, local ids missing from
            // serverIds go. With no rows, only projects whose server_date is exactly one space are
            // kept.
            if (projects.length() > 0) {
                for (int row : localIds) {
                    if (!serverIds.contains(row)) {
                        db.delete(row, "projects", "pk_project");
                    }
                }
            } else {
                for (int row : localIds) {
                    String query = "SELECT * FROM projects WHERE pk_project=" + row;
                    Cursor cursor = db.getCursor(query);

                    if (cursor.moveToFirst()) {
                        String serverDate = db.getString(cursor, "server_date");

                        if (!serverDate.equals(" ")) {
                            db.delete(row, "projects", "pk_project");
                        }
                    }
                    cursor.close();
                }
            }
        }

        onFinished.onFinish(true);
    }

    /**
     * When keepLocal is true the method only inserts; no sub user is deleted.
     */
    public final void syncSubUsers(JSONArray subUsers, boolean keepLocal, final Services.OnFinished onFinished) {
        Log.i(TAG, "SubUser()");

        // Ends as fk_subscription of the last sub user row. When it is 0, it is replaced by the
        // stored subscription before the delete pass.
        int subscription = 0;

        ArrayList<Integer> serverIds = new ArrayList<>();

        //Insert -> database
        for (int i = 0; i < subUsers.length(); i++) {
            int pkSubUser = Services.getIntAt(subUsers, "pk_sub_user", i);
            serverIds.add(pkSubUser);
            String email = Services.getStringAt(subUsers, "email", i);
            String password = Services.getStringAt(subUsers, "password", i);
            String subName = Services.getStringAt(subUsers, "name", i);
            int deleted = Services.getIntAt(subUsers, "deleted", i);
            int columnAdd = Services.getIntAt(subUsers, "column_add", i);
            int columnUpdate = Services.getIntAt(subUsers, "column_update", i);
            int columnDelete = Services.getIntAt(subUsers, "column_delete", i);
            subscription = Services.getIntAt(subUsers, "fk_subscription", i);
            String server_date = Services.getStringAt(subUsers, "server_date", i);
            int fkCurrency = Services.getIntAt(subUsers, "fk_currency", i);

            // Every server row goes to insertSubUser with the email, password and permission
            // columns exactly as received.
            db.insertSubUser(pkSubUser, email, password, subName, deleted, columnAdd, columnUpdate, columnDelete, subscription, server_date, fkCurrency);

        }

        if (subscription == 0) {
            subscription = fk_subscription;
        }

        List<Integer> localIds;

        if (!keepLocal) {

            // The local list is fetched only when deletion is allowed.
            localIds = db.getListIntegerSubscription("sub_users", "pk_sub_user", "fk_subscription", subscription);

            if (subUsers.length() > 0) {
                for (int row : localIds) {
                    if (!serverIds.contains(row)) {
                        db.delete(row, "sub_users", "pk_sub_user");
                    }
                }
            } else {
                // Unlike the other syncs, an empty server array deletes every listed local sub
                // user found by the query, without looking at server_date.
                for (int row : localIds) {
                    String query = "SELECT * FROM sub_users WHERE pk_sub_user=" + row;
                    Cursor cursor = db.getCursor(query);

                    if (cursor.moveToFirst()) {
                        db.delete(row, "sub_users", "pk_sub_user");
                        cursor.close();
                    }
                }

            }
        }


        onFinished.onFinish(true);
    }

    //sync all local user login scenario
    public final void syncSubUserLogin(final Services.OnFinished onFinished, JSONObject response) {
        Log.i(TAG, "SubUserLogin()");

        JSONArray subUsers = Services.getDataArray(response);
        JSONArray subscription;


        try {
            subscription = response.getJSONArray("subscription");
        } catch (JSONException e) {
            Services.logError("JSON_SERVICES", e);
            subscription = new JSONArray();
        }

        for (int i = 0; i < subUsers.length(); i++) {
            int pkSubUser = Services.getIntAt(subUsers, "pk_sub_user", i);
            String email = Services.getStringAt(subUsers, "email", i);
            String password = Services.getStringAt(subUsers, "password", i);
            String subName = Services.getStringAt(subUsers, "name", i);
            int deleted = Services.getIntAt(subUsers, "deleted", i);
            int columnAdd = Services.getIntAt(subUsers, "column_add", i);
            int columnUpdate = Services.getIntAt(subUsers, "column_update", i);
            int columnDelete = Services.getIntAt(subUsers, "column_delete", i);
            int fkSubscription = Services.getIntAt(subUsers, "fk_subscription", i);
            String server_date = Services.getStringAt(subUsers, "server_date", i);
            int fkCurrency = Services.getIntAt(subUsers, "fk_currency", i);

            db.insertSubUser(pkSubUser, email, password, subName, deleted, columnAdd, columnUpdate, columnDelete, fkSubscription, server_date, fkCurrency);

        }

        // Null extras make syncSubscription store the subscription with its ended flag set to
        // false.
        this.syncSubscription(subscription, null, onFinished);

    }

    /**
     * Only the first element of the array is read. An empty array skips the write but still
     * reports true.
     */
    public final void syncSubscription(JSONArray subscriptions, JSONObject resultExtras, final Services.OnFinished resultDispatcher) {
        Log.i(TAG, "Subscription()");

        if (subscriptions.length() > 0) {
            int pk_subscription = Services.getIntOfFirst(subscriptions, "pk_subscription");
            int fk_user = Services.getIntOfFirst(subscriptions, "fk_user");
            String subscription_start = Services.getStringOfFirst(subscriptions, "subscription_start");
            String subscription_finish = Services.getStringOfFirst(subscriptions, "subscription_finish");
            String token = Services.getStringOfFirst(subscriptions, "token");
            String order_id = Services.getStringOfFirst(subscriptions, "order_id");
            int type = Services.getIntOfFirst(subscriptions, "type");

            // With extras present, the ended flag comes from "subscriptionFinish". If that key is
            // missing or not a boolean, getBoolean throws, the error is logged and false is used.
            if (resultExtras != null) {
                boolean ended;
                try {
                    ended = resultExtras.getBoolean("subscriptionFinish");
                } catch (JSONException e) {
                    Services.logError("JSON_SERVICES", e);
                    ended = false;
                }
                db.setDataServerSubscription(pk_subscription, fk_user, subscription_start, subscription_finish, type, ended, token, order_id);
            } else {
                db.setDataServerSubscription(pk_subscription, fk_user, subscription_start, subscription_finish, type, false, token, order_id);
            }
        }
        resultDispatcher.onFinish(true);
    }

    /**
     * Reads only the first user in the array and stores it locally. It inserts the user when no
     * row matches and otherwise refreshes the matching row.
     */
    public final void syncUser(JSONArray users, final Services.OnFinished onFinished) {
        Log.i(TAG, "User()");
        int pk_user = Services.getIntOfFirst(users, "pk_user");
        String email = Services.getStringOfFirst(users, "email");
        String name = Services.getStringOfFirst(users, "name");
        String password = Services.getStringOfFirst(users, "password");
        String license = Services.getStringOfFirst(users, "license");
        String countryCode = Services.getStringOfFirst(users, "country_code");
        String city = Services.getStringOfFirst(users, "city");
        String server_date = Services.getStringOfFirst(users, "server_date");
        int fkCurrency = Services.getIntOfFirst(users, "fk_currency");

        // quotes are doubled so the e-mail stays inside the SQL string literal
        String safeEmail = email != null ? email.replace("'", "''") : null;
        // A row matches on either the email or pk_user. A local row with the same email but
        // another pk is therefore treated as existing and updated, not inserted.
        String query = "SELECT * FROM users WHERE email ='" + safeEmail + "' OR pk_user = " + pk_user;

        Cursor cursor = db.getCursor(query);

        if (!cursor.moveToFirst()) {
            // The callback handed to insertUser is empty, so its result is not acted on here.
            db.insertUser(pk_user, email, name, password, license, countryCode, city, server_date, fkCurrency, true, inserted -> {
            });
        } else {
            // The update passes only pk_user, email and server_date. The other fields read above
            // are used only on insert.
            db.setDataServerUser(pk_user, email, server_date);
        }
        cursor.close();

        onFinished.onFinish(true);
    }

    static void doNothing(boolean inserted) {
    }

    /**
     * Matches each category first by pk_category and then by sign plus name. It updates matches
     * with setDataServerCategory and inserts the rest. It then prunes local categories the server
     * no longer lists, and unlike projects there is no keepLocal switch.
     */
    public final void syncCategories(final JSONArray categories, final Services.OnFinished onFinished) {
        Log.i(TAG, "Categories()");
        table = "categories";
        column = "category_name";
        ArrayList<Integer> serverIds = new ArrayList<>();

        int fkSubscriptionLocal = 0;
        //Insert -> database
        for (int i = 0; i < categories.length(); i++) {
            int pkCategory = Services.getIntAt(categories, "pk_category", i);
            fkSubscriptionLocal = Services.getIntAt(categories, "fk_subscription", i);
            String catName = Services.getStringAt(categories, "category_name", i);

            serverIds.add(pkCategory);
            String sign = Services.getStringAt(categories, "sign", i);
            int deleted = Services.getIntAt(categories, "deleted", i);
            String serverDate = Services.getStringAt(categories, "server_date", i);

            // The id is compared as text through existStringSubscription, scoped to the row's
            // fk_subscription.
            exists = db.existStringSubscription(table, "pk_category", String.valueOf(pkCategory), fkSubscriptionLocal);
            if (!exists) {
                // The second check goes through existStringSubscriptionCategories, given the row's
                // sign, the category_name column and the name.
                exists = db.existStringSubscriptionCategories(sign, "category_name", catName, fkSubscriptionLocal);
                if (!exists) {
                    db.insertCategory(pkCategory, catName, sign, deleted, serverDate, fkSubscriptionLocal);
                } else {
                    db.setDataServerCategory(pkCategory, serverDate, catName, deleted);
                }
            } else {
                db.setDataServerCategory(pkCategory, serverDate, catName, deleted);
            }
        }

        List<Integer> localIds;

        //delete
        if (fkSubscriptionLocal == 0) {
            // As with projects, an empty array falls back to the subscription captured at
            // construction.
            fkSubscriptionLocal = fk_subscription;
        }

        localIds = db.getListIntegerSubscription("categories", "pk_category", "fk_subscription", fkSubscriptionLocal);

        // With rows present, local ids the server didn't send are deleted. With no rows, a
        // category survives only when its server_date is exactly one space.
        if (categories.length() > 0) {
            for (int row : localIds) {
                if (!serverIds.contains(row)) {
                    db.delete(row, "categories", "pk_category");
                }
            }

        } else {
            for (int row : localIds) {
                String query = "SELECT * FROM categories WHERE pk_category = " + row;
                Cursor cursor = db.getCursor(query);

                if (cursor.moveToFirst()) {
                    String serverDate = db.getString(cursor, "server_date");

                    if (!serverDate.equals(" ")) {
                        db.delete(row, "categories", "pk_category");
                    }
                }
                cursor.close();
            }
        }

        // Always reports true; the insert, update and delete results are not checked.
        onFinished.onFinish(true);
    }
}
