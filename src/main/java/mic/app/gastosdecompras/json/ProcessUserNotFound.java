/*
 * Re-registers the locally stored user on the server and then rebuilds its remote data through a
 * chain of asynchronous callbacks. processInsertUser reads the user's local row and posts it
 * through Insert. Each later step starts only from the previous step's callback: find the new user
 * id by email, post a provisional monthly subscription, rewrite local subscription rows, then
 * deleteInformation, saveProjectCategory, saveMovements, Sync.getAll and upInformation. The
 * caller's OnFinished is invoked once, at the very end of that chain.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.Utilities;

public class ProcessUserNotFound {

    private Context context;
    /**
     * Replaced with a fresh DatabaseV2 inside the subscription callback, before the local cleanup
     * calls run.
     */
    private DatabaseV2 database;
    private Utilities utilities;

    public ProcessUserNotFound(Context context) {
        this.context = context;
        this.database = new DatabaseV2(context);
        utilities = new Utilities(context);
    }

    public void processInsertUser(Services.OnFinished onFinished) {
        // pk_user picks the local row whose fields are sent; fk_subscription is used to build the
        // provisional token.
        int pk_user = utilities.getPkUser();
        int fk_subscription = utilities.getFkSubscription();
        Cursor cursor_user = database.getCursor("SELECT * FROM users WHERE pk_user = "+ pk_user);
        Cursor cursor_subscriptions = database.getCursor("SELECT * FROM subscriptions WHERE pk_subscription = " + fk_subscription);
        // Precondition: a users row with this pk must exist, because the result of moveToFirst is
        // not checked before columns are read.
        cursor_user.moveToFirst();
        cursor_subscriptions.moveToFirst();
        String email = database.getString(cursor_user,"email");
        String name = database.getString(cursor_user,"name");
        String password = database.getString(cursor_user,"password");
        String license = database.getString(cursor_user,"license");
        String country_code = database.getString(cursor_user,"country_code");
        String city = database.getString(cursor_user,"city");
        int pk_currency = database.getInteger(cursor_user,"fk_currency");
        // For fk_subscription 7 this gives provitional_token_7. It is passed on to
        // jsonInsertSubscription once the user insert answers.
        final String provitional_token = "provitional_token_"+fk_subscription;
        cursor_subscriptions.close();
        cursor_user.close();

        SharedPreferences sharedPreferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);

        Insert i = new Insert(context);
        i.jsonInsertUsers(email, name, password, license, country_code, city, pk_currency,
                response -> insertSubscriptionThen(email, sharedPreferences, i, provitional_token, license, fk_subscription, pk_user, onFinished, response));
    }

    void insertSubscriptionThen(String email, SharedPreferences sharedPreferences, Insert i,
                                        String provitional_token, String license,
                                        int fk_subscription, int pk_user, Services.OnFinished onFinished, Boolean response) {
        // The email is escaped with sqlEscapeString, so quotes in the address cannot break the
        // statement. The first matching row supplies the new user's pk.
        Cursor cursor_new_user = database.getCursor("SELECT * FROM users WHERE email = " + DatabaseUtils.sqlEscapeString(email));
        cursor_new_user.moveToFirst();
        int pk_new_user = database.getInteger(cursor_new_user,"pk_user");
        cursor_new_user.close();

        // The id found by email replaces pk_user in the store_values preferences, and finish is
        // reset to 0, both before the subscription is posted.
        sharedPreferences.edit().putInt("pk_user", pk_new_user).apply();
        sharedPreferences.edit().putInt("finish", 0).apply();
        i.jsonInsertSubscription("monthly_plan",
                email, provitional_token, license,
                sub_response -> {
                    database = new DatabaseV2(context);
                    // Both the old pk_user read in processInsertUser and fk_subscription are
                    // passed here. Only cleanTableSubscriptions receives the id found by email.
                    database.cleanServerDate(fk_subscription, pk_user);
                    database.changeSubscriptionData(fk_subscription, pk_user);
                    database.cleanTableSubscriptions(pk_new_user);
                    updateInformation(onFinished);
                });
    }

    /**
     * Always reports Boolean.TRUE; the response argument is never read.
     */
    static void notifyFinished(Services.OnFinished onFinished, Boolean response) {
        onFinished.onFinish(Boolean.TRUE);
    }

    /**
     * Every step below runs from the previous callback whatever Boolean it received, so the chain
     * never stops early.
     */
    private void updateInformation(Services.OnFinished onFinished) {
        UploadInformation uploadInformation = new UploadInformation(context);
        uploadInformation.deleteInformation(
                response -> saveProjectCategoryThen(uploadInformation, onFinished, response));
    }

    static void upInformationThen(UploadInformation uploadInformation, Services.OnFinished onFinished, Boolean response) {
        uploadInformation.upInformation(
                response1 -> notifyFinished(onFinished, response1));
    }

    /**
     * Second step after deleteInformation; the true flag is passed straight to
     * saveProjectCategory.
     */
    void saveProjectCategoryThen(UploadInformation uploadInformation, Services.OnFinished onFinished, Boolean response) {
        uploadInformation.saveProjectCategory(true,
                response1 -> saveMovementsThen(uploadInformation, onFinished, response1));
    }

    void saveMovementsThen(UploadInformation uploadInformation, Services.OnFinished onFinished, Boolean response) {
        uploadInformation.saveMovements(
                response1 -> syncAllThen(uploadInformation, onFinished, response1));
    }

    /**
     * Sync.getAll runs between saving movements and the final upInformation call.
     */
    void syncAllThen(UploadInformation uploadInformation, Services.OnFinished onFinished, Boolean response) {
        Sync sync = new Sync(context);
        sync.getAll(response1 -> upInformationThen(uploadInformation, onFinished, response1));
    }
}
