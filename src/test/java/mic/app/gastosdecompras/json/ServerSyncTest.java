/*
 * Tests the app's json client against the replacement server from Fixtures.WithServer, calling it
 * the way the app does. Asynchronous callbacks become values through await, or through waitFor on
 * the server's rows or the local database. newDevice wipes preferences and the database before
 * each test, and tests call it again partway to play a second device that logs in and pulls from
 * the server. value reads one cell of local SQL, and record reads a table's first record from a
 * server backup.
 */
package mic.app.gastosdecompras.json;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.await;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mic.app.gastosdecompras.Fixtures;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.models.ModelFileBackup;

/**
 * The json/ client as the app calls it, against the server replacement on a free loopback port
 * (server.url set). Each "device" is the app's database and preferences, wiped for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest extends Fixtures.WithServer {

    private Context context;
    private DatabaseV2 db;

    /**
     * The database file is deleted before DatabaseV2 is created so a new one is built.
     * verifyColumns and insertDefault then set it up as a new install.
     */
    @Before
    public void newDevice() {
        context = RuntimeEnvironment.getApplication();
        prefs().edit().clear().commit();
        context.deleteDatabase("database");
        db = new DatabaseV2(context);
        db.verifyColumns();
        db.insertDefault();
    }

    @Test
    public void registrationPreferencesStoredAndUnknownEmailReported() {
        int pkUser = registerAndLogin("ann@example.com", "pw1");
        // the preferences the server made at registration, stored in the right columns
        assertEquals("1", value("SELECT show_symbol FROM preferences WHERE fk_user = " + pkUser));
        assertEquals("0", value("SELECT decimal_format FROM preferences WHERE fk_user = " + pkUser));
        assertEquals(String.valueOf(pkUser), value("SELECT pk_user FROM users WHERE email = 'ann@example.com'"));

        AtomicReference<Integer> unknown = new AtomicReference<>();
        new Sync(context).verifyEmail("nobody@example.com", unknown::set);
        // For an address the server does not know, verifyEmail answers 2.
        assertEquals(2, (int) await(unknown));
    }

    @Test
    public void subscribedRecordsPushedAndPulledOnEmptyDevice() {
        int pkUser = registerAndLogin("bob@example.com", "pw");
        int food = db.getCategoryPk("Food", "-");
        // The gift is stored before any subscription exists, so nothing mirrors it yet.
        db.insertMovement(10, "+", "gift", "2024-04-02", "09:00 am", food, db.getSelectedProjectPk(), 0, 0);
        subscribe("GPA.1001");
        assertTrue(await(r -> new Sync(context).getAll(r::set)));
        // While the subscription runs, the device stores finish as 0. The expired test below
        // expects 1.
        assertEquals("0", value("SELECT finish FROM subscriptions WHERE fk_user = " + pkUser));

        // mirrored one by one through inserts.php once a subscription exists
        db.insertProject("Trip", 300, 0);
        // server_date holds a single space until the server's answer for the row arrives, so the
        // wait ends when the mirror lands.
        waitFor(() -> !" ".equals(value("SELECT server_date FROM projects WHERE project_name = 'Trip'")));
        int trip = db.getProjectByNameInt("Trip");
        assertTrue(server.rows("projects").stream().anyMatch(p -> p.get("pk_project").getAsInt() == trip));
        db.insertMovement(42.5, "-", "taxi", "2024-05-01", "10:00 am", food, trip, pkUser, 0);
        waitFor(() -> !" ".equals(value("SELECT server_date FROM movements WHERE detail = 'taxi'")));
        // the movement kept from before the subscription goes through backup.php
        assertTrue(await(r -> new UploadInformation(context).saveMovements(r::set)));
        // The 2 rows are the gift sent through backup.php and the taxi mirrored on insert.
        waitFor(() -> server.rows("movements").stream().filter(m -> m.get("fk_user").getAsInt() == pkUser).count() == 2);
        // rows flagged for re-upload are all cleared; an edit sends the week of the date
        db.getWritableDatabase().execSQL("UPDATE movements SET local_update = 1 WHERE fk_user = " + pkUser);
        assertTrue(await(r -> new UploadInformation(context).upInformation(r::set)));
        assertEquals("0", value("SELECT COUNT(*) FROM movements WHERE local_update = 1"));
        // The update needs the row's stored date_idx as well as the new detail, so both are read
        // from the database first.
        int taxi = Integer.parseInt(value("SELECT pk_movement FROM movements WHERE detail = 'taxi'"));
        String idx = value("SELECT date_idx FROM movements WHERE pk_movement = " + taxi);
        new Update(context).jsonUpdateMovements(taxi, 42.5, "taxi fare", idx, "2024-05-01", "10:00 am", food);
        waitFor(() -> server.rows("movements").stream().anyMatch(m -> m.get("detail").getAsString().equals("taxi fare")));
        assertEquals(value("SELECT week FROM movements WHERE pk_movement = " + taxi), server.rows("movements").stream()
                .filter(m -> m.get("pk_movement").getAsInt() == taxi).findFirst().get().get("week").getAsString());

        // Wipes this device and logs in again. The login pulls projects, movements and the
        // subscription from the server.
        newDevice();
        assertTrue(await(r -> db.verifyLogin("bob@example.com", "pw", 0, r::set)));
        // The project comes back with the same pk, so the movement's fk_project still points at
        // it.
        assertEquals("Trip", value("SELECT project_name FROM projects WHERE pk_project = " + trip));
        assertEquals("42.5", value("SELECT amount FROM movements WHERE detail = 'taxi fare'"));
        assertEquals(String.valueOf(trip), value("SELECT fk_project FROM movements WHERE detail = 'taxi fare'"));
        assertNotNull(value("SELECT pk_movement FROM movements WHERE detail = 'gift'"));
        assertEquals("GPA.1001", value("SELECT order_id FROM subscriptions WHERE fk_user = " + pkUser));
    }

    @Test
    public void expiredSubscriptionStopsPullAndPush() {
        int pkUser = registerAndLogin("cid@example.com", "pw");
        subscribe("GPA.2002");
        assertTrue(await(r -> new Sync(context).getAll(r::set)));
        db.insertMovement(7, "-", "bus", "2024-05-02", "08:00 am", db.getCategoryPk("Food", "-"), db.getSelectedProjectPk(), pkUser, 0);
        waitFor(() -> server.rows("movements").stream().anyMatch(m -> m.get("detail").getAsString().equals("bus")));
        for (JsonObject s : server.rows("subscriptions"))
            if (s.get("fk_user").getAsInt() == pkUser) s.addProperty("subscription_finish", "2020-01-01 00:00:00");

        newDevice();
        assertTrue(await(r -> db.verifyLogin("cid@example.com", "pw", 0, r::set)));
        // The subscription is stored locally as finished.
        assertEquals("1", value("SELECT finish FROM subscriptions WHERE fk_user = " + pkUser));
        // After expiry the login pulls no movements and saveMovements pushes nothing.
        assertNull(value("SELECT pk_movement FROM movements WHERE detail = 'bus'"));
        assertFalse(await(r -> new UploadInformation(context).saveMovements(r::set)));
    }

    @Test
    public void serverBackupUploadedListedAndRestored() {
        int pkUser = registerAndLogin("dee@example.com", "pw");
        // Non-default preference values, so the restore can be checked against them.
        db.getWritableDatabase().execSQL("UPDATE preferences SET decimal_format = 1, decimal_number = 3 WHERE fk_user = " + pkUser);
        db.insertMovement(55, "-", "books", "2024-05-03", "11:00 am", db.getCategoryPk("Food", "-"), db.getSelectedProjectPk(), pkUser, 0);
        // the tables an older-layout database keeps after its conversion (ActivityUpdateTables) go up too
        db.getWritableDatabase().execSQL("CREATE TABLE old_projects (proyecto TEXT, saldo_inicial REAL, activo TEXT)");
        db.getWritableDatabase().execSQL("CREATE TABLE old_categories (categoria TEXT, signo TEXT, proyecto TEXT, selecto TEXT)");
        db.getWritableDatabase().execSQL("CREATE TABLE old_movements (proyecto TEXT, categoria TEXT, cantidad REAL, signo TEXT,"
                + " detalle TEXT, fecha_idx TEXT, fecha TEXT, hora TEXT, dia TEXT, semana TEXT, quincena TEXT, mes TEXT, year TEXT)");
        db.getWritableDatabase().execSQL("INSERT INTO old_projects VALUES ('Casa', 500, '1')");
        db.getWritableDatabase().execSQL("INSERT INTO old_movements VALUES ('Casa', 'Sueldo', 1000, '+', 'marzo', '20190304083000',"
                + " '2019-03-04', '08:30 am', '4', '10', '5', '3', '2019')");
        // The callback is ignored, and the test waits for the backup row to appear on the server.
        new BackupsServer(context).uploadBackup("dee@example.com", ok -> { });
        waitFor(() -> !server.rows("backups").isEmpty());
        JsonObject oldMovement = record("dee@example.com", "old_movements");
        // All four fields are joined so one assertion checks that each old column kept its value.
        assertEquals("20190304083000 2019-03-04 08:30 am 3", oldMovement.get("fecha_idx").getAsString() + " "
                + oldMovement.get("fecha").getAsString() + " " + oldMovement.get("hora").getAsString() + " " + oldMovement.get("mes").getAsString());
        // The server stores the old starting balance under the key saldo_incial.
        assertEquals(500, record("dee@example.com", "old_projects").get("saldo_incial").getAsDouble(), 0);

        AtomicReference<List<ModelFileBackup>> list = new AtomicReference<>();
        new BackupsServer(context).getListBackups((status, files) -> list.set(files));
        assertEquals(1, await(list).size());
        // Both tables are emptied so the values checked below can only come from the restore.
        db.getWritableDatabase().execSQL("DELETE FROM movements");
        db.getWritableDatabase().execSQL("DELETE FROM preferences");
        assertTrue(await(r -> new BackupsServer(context).recoverBackup(list.get().get(0).getIdBackup(), r::set)));
        assertEquals(55, Double.parseDouble(value("SELECT amount FROM movements WHERE detail = 'books'")), 0.001);
        assertEquals("1", value("SELECT decimal_format FROM preferences WHERE fk_user = " + pkUser));
        assertEquals("3", value("SELECT decimal_number FROM preferences WHERE fk_user = " + pkUser));
        // old_movements is not emptied first, so its one local row plus the restored copy make 2.
        assertEquals("2", value("SELECT COUNT(*) FROM old_movements WHERE hora = '08:30 am' AND dia = '4'"));
    }

    @Test
    public void unreachableServerAnsweredOnceForEachBackupCall() {
        BackupsServer backups = new BackupsServer(context);
        // The address is set after the BackupsServer is built, and the calls below still use the
        // unreachable port.
        System.setProperty("server.url", "http://127.0.0.1:1");
        try {
            List<Boolean> told = new ArrayList<>();
            backups.uploadBackup("eve@example.com", told::add);
            waitFor(() -> !told.isEmpty());
            // The upload answers exactly once, with false.
            assertEquals(List.of(false), told);
            // the list after that error's dialog still gets its answer
            AtomicReference<Boolean> listed = new AtomicReference<>();
            backups.getListBackups((status, files) -> listed.set(status));
            assertFalse(await(listed));
        } finally {
            // The finally block gives server.url back to the replacement server for later tests.
            System.setProperty("server.url", server.url());
        }
    }

    @Test
    public void callersAnsweredWhenServerLostTheAccount() {
        int pkUser = registerAndLogin("gus@example.com", "pw");
        // The account is removed only on the server. The device still believes it is logged in.
        server.rows("users").removeIf(u -> u.get("pk_user").getAsInt() == pkUser);
        // both made before the first answer starts re-creating the account
        Update update = new Update(context);
        Delete delete = new Delete(context);
        // Each caller gets an answer, false, even though the account is gone on the server.
        assertFalse(await(r -> update.jsonUpdatePassword("gus@example.com", "new-pw", r::set)));
        assertFalse(await(r -> delete.resetDb(r::set)));
    }

    // ---- helpers

    /** The first record of a table's section in the server backup of email. */
    private static JsonObject record(String email, String table) {
        JsonObject backup = server.rows("backups").stream().filter(b -> b.get("email").getAsString().equals(email)).findFirst().get();
        for (JsonElement section : backup.getAsJsonArray("data"))
            if (section.getAsJsonObject().get("table").getAsString().equals(table))
                return section.getAsJsonObject().getAsJsonArray("records").get(0).getAsJsonObject();
        throw new AssertionError("no " + table + " in the backup");
    }

    private int registerAndLogin(String email, String password) {
        assertTrue(Fixtures.register(email, password));
        assertTrue(await(r -> db.verifyLogin(email, password, 0, r::set)));
        // The login stores pk_user in preferences, and the fallback 0 means none was stored.
        return prefs().getInt("pk_user", 0);
    }

    /** As the app does after Play Billing reports a purchase (Billing.handleServerOrderCheck). */
    private void subscribe(String orderId) {
        assertTrue(await(r -> new Insert(context).jsonInsertSubscription("monthly_plan", "purchase-token",
                orderId, "email-token", r::set)));
    }

    private String value(String sql) {
        // Returns the first column of the first row, or null when the query finds no row. The
        // cursor is always closed.
        Cursor cursor = db.getCursor(sql);
        String found = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return found;
    }
}
