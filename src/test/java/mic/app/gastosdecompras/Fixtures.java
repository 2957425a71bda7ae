package mic.app.gastosdecompras;

import static mic.app.gastosdecompras.MainScreens.await;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import mic.app.gastosdecompras.json.Insert;
import replacement.appserver.AppServer;

/** Test helper: what the tests set up around the app: the server replacement, accounts, preferences, backups. */
public final class Fixtures {

    /** The billing stand-in set to paid by this test code: each purchase flow reports its product bought. */
    public static void approvePurchases() {
        AtomicInteger n = new AtomicInteger();
        BillingClient.setStoreForTests((details, packageName) -> new Purchase(details.getProductId(), details.getProductType(),
                "GPA.0000-0000-0000-" + (10000 + n.incrementAndGet()), "local-purchase-token-" + n.get(), packageName));
    }

    /** The server replacement on a free loopback port, server.url pointed at it. */
    public static AppServer startServer() throws Exception {
        AppServer server = AppServer.start(0);
        System.setProperty("server.url", server.url());
        return server;
    }

    /** Base of a test class run against the server replacement (server.url set for the class). */
    public abstract static class WithServer {

        protected static AppServer server;

        @BeforeClass
        public static void startServer() throws Exception {
            server = Fixtures.startServer();
        }

        @AfterClass
        public static void stopServer() {
            System.clearProperty("server.url");
            server.stop();
        }
    }

    /** An account made on the server as the app's registration does; the server's answer. */
    public static Boolean register(String email, String password) {
        return await(r -> new Insert(RuntimeEnvironment.getApplication()).jsonInsertUsers(email, "Name", password,
                "license", "MX", "Monterrey", 68, r::set));
    }

    /** The app's preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    /** A backup file: a database with one marker row holding value. */
    public static void writeBackup(File file, String value) {
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE marker (v TEXT)");
        db.execSQL("INSERT INTO marker VALUES (?)", new Object[]{value});
        db.close();
    }

    /** The marker value of a backup restored to database (there must be one). */
    public static String marker(File database) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT v FROM marker", null);
        assertTrue(cursor.moveToFirst());
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }
}
