/*
 * Robolectric tests that drive the account and settings screens as a user would, starting from
 * ActivityMain through the MainScreens helpers. Each test taps through login, registration,
 * profile, settings or help, then checks the server replacement's rows (serverRow), the
 * "store_values" preferences (prefs) or the last dialog shown (dialogShows). The server comes from
 * Fixtures.WithServer and is shared by the whole class, so its rows build up from test to test,
 * and each test uses its own e-mail. The static field main is set by start() or openLogin(), and
 * loggedInMain hands it back.
 */
package mic.app.gastosdecompras.activities;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.buyMonthlyPlan;
import static mic.app.gastosdecompras.MainScreens.layout;
import static mic.app.gastosdecompras.MainScreens.openSetting;
import static mic.app.gastosdecompras.MainScreens.start;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static mic.app.gastosdecompras.MainScreens.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.Fixtures;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.models.ModelCurrencies;

/**
 * The account screens from the app's start (ActivityMain), against the server replacement on a
 * free loopback port (server.url set).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends Fixtures.WithServer {

    /**
     * The Google test sets this system property, and it would otherwise stay set for later test
     * classes in the same JVM.
     */
    @AfterClass
    public static void forgetGoogleAccount() {
        System.clearProperty("google.account");
    }

    /**
     * Clears any Firebase session left by an earlier test, so each test starts logged out.
     */
    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void googleNewUserRegistersAndIsLoggedIn() {
        // The test later expects this same address as the "email" extra passed to
        // ActivityRegisterUser.
        System.setProperty("google.account", "gina@example.com");
        ActivityLogin login = openLogin();
        login.findViewById(R.id.buttonGoogle).performClick();
        // Takes the sign-in screen the login started for a result and answers it with RESULT_OK,
        // handing its own intent back as the result data.
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
        // waitForStarted skips intents without a component, so this waits for the next real screen
        // after the sign-in result.
        Intent started = waitForStarted(login);
        assertEquals(ActivityRegisterUser.class.getName(), started.getComponent().getClassName());
        assertEquals("gina@example.com", started.getStringExtra("email"));

        // Built from the intent the login started, so the registration screen receives the e-mail
        // extra.
        ActivityRegisterUser register = Robolectric.buildActivity(ActivityRegisterUser.class, started).setup().get();
        ((EditText) register.findViewById(R.id.editName)).setText("Gina");
        ((EditText) register.findViewById(R.id.editTextPassword)).setText("secret123");
        register.findViewById(R.id.buttonRegister).performClick();
        Intent main = waitForStarted(register);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // The pk the server gave the new row must equal pk_user in the preferences, which shows
        // the app is logged in as that account.
        JsonObject user = serverRow("users", "gina@example.com");
        assertEquals("Gina", user.get("name").getAsString());
        assertEquals(user.get("pk_user").getAsInt(), prefs().getInt("pk_user", 0));
    }

    @Test
    public void wrongPasswordRefused() {
        // Fixtures.register creates the account with "password1", so "wrongpass1" below has to be
        // refused.
        serverAccount("walt@example.com");
        ActivityLogin login = openLogin();
        logIn(login, "walt@example.com", "wrongpass1");
        waitFor(() -> dialogShows(R.string.user_not_found));
        // getInt returns its default of 0 when pk_user is absent, so 0 means no login was stored.
        assertEquals(0, prefs().getInt("pk_user", 0));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordThroughMailedCode() {
        serverAccount("fran@example.com");
        ActivityLogin login = openLogin();
        login.findViewById(R.id.textRecoverPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editEmail)).setText("fran@example.com");
        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> dialogShows(R.string.text_add_code));
        // Splits the body of the newest outbox mail on spaces and keeps the last word as the code.
        // For example, a body ending "code 4821" yields "4821". This only works if the code is the
        // body's final word.
        String[] mail = server.outbox().get(server.outbox().size() - 1).get("body").getAsString().split(" ");
        // The code dialog reuses the editEmail id for its input field.
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.editEmail)).setText(mail[mail.length - 1]);
        code.findViewById(R.id.buttonOk).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.editPassword1)).setText("newpass123");
        ((EditText) password.findViewById(R.id.editPassword2)).setText("newpass123");
        password.findViewById(R.id.buttonOk).performClick();
        // Polls for up to 15 s (MainScreens.waitFor) until the server row holds the new password.
        waitFor(() -> "newpass123".equals(serverRow("users", "fran@example.com").get("password").getAsString()));
    }

    @Test
    public void profileNameChangeReachesServer() {
        // openSetting casts whatever screen the tapped row starts to the variable's type. Logged
        // in, row 0 must open the profile, or this assignment throws.
        ActivityProfile profile = openSetting(loggedInMain("pat@example.com"), 0);
        ((EditText) profile.findViewById(R.id.editName)).setText("Patricia");
        profile.findViewById(R.id.buttonUpdate).performClick();
        waitFor(() -> "Patricia".equals(serverRow("users", "pat@example.com").get("name").getAsString()));
    }

    @Test
    public void fourthSubscriptionTapListsServerBackupsOrShowsTheError() {
        ActivityProfile profile = openSetting(loggedInMain("ivy@example.com"), 0);
        View subscription = profile.findViewById(R.id.textSubscriptionFinish);
        // The fourth tap opens the backups dialog. The wait below recognises it by its listBackups
        // view.
        for (int i = 0; i < 4; i++) subscription.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Points the app at an address the replacement does not serve, so the next request fails.
        // The latest dialog must then be one without listBackups. The finally block restores the
        // real URL for later tests.
        System.setProperty("server.url", "http://127.0.0.1:1");
        try {
            subscription.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) == null);
        } finally {
            System.setProperty("server.url", server.url());
        }
    }

    @Test
    public void deleteAccountLogsOut() {
        ActivityProfile profile = openSetting(loggedInMain("dan@example.com"), 0);
        // Confirms deletion in the dialog. The test then expects the login screen, pk_user back at
        // 0 and no server row for the e-mail (serverRow gives null).
        profile.findViewById(R.id.buttonDeleteUserAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(ActivityLogin.class.getName(), waitForStarted(profile).getComponent().getClassName());
        assertEquals(0, prefs().getInt("pk_user", 0));
        assertNull(serverRow("users", "dan@example.com"));
    }

    @Test
    public void subusersNeedSubscriptionThenUpToFiveAddedAndListed() {
        ActivityMain main = loggedInMain("olga@example.com");
        ActivityProfile profile = openSetting(main, 0);
        profile.findViewById(R.id.tabSubusers).performClick();
        // Without a plan, the subusers tab only shows the plan dialog.
        assertTrue(dialogShows(R.string.dialog_message_plan));

        // Returns to home and waits for the Pro button before buying the plan there.
        main.findViewById(R.id.imageGoBack).performClick();
        waitFor(() -> main.findViewById(R.id.imageButtonPro) != null);
        buyMonthlyPlan(main);
        ActivityProfile paid = openSetting(main, 0);
        paid.findViewById(R.id.tabSubusers).performClick();
        waitFor(() -> paid.findViewById(R.id.textNewSubuser) != null);
        ListView list = paid.findViewById(R.id.listViewSubusers);
        // Adds five subusers, waiting after each until the list holds i rows. A sixth tap then has
        // to show exceed_max_subsers.
        for (int i = 1; i <= 5; i++) {
            paid.findViewById(R.id.textNewSubuser).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("sue" + i + "@example.com");
            ((EditText) dialog.findViewById(R.id.editPassword)).setText("subpass12");
            dialog.findViewById(R.id.buttonOk).performClick();
            // A copy of i, because the lambda needs an effectively final local.
            int added = i;
            waitFor(() -> list.getAdapter().getCount() == added);
            assertNotNull(serverRow("sub_users", "sue" + i + "@example.com"));
        }
        // at most five
        paid.findViewById(R.id.textNewSubuser).performClick();
        assertTrue(dialogShows(R.string.exceed_max_subsers));

        // edit: an e-mail in use is refused, the corrected one in the same dialog is saved
        list.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listMenu)).performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextEmail)).setText("olga@example.com");
        edit.findViewById(R.id.buttonOk).performClick();
        assertTrue(dialogShows(R.string.email_used));
        ((EditText) edit.findViewById(R.id.editTextEmail)).setText("sam@example.com");
        edit.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> serverRow("sub_users", "sam@example.com") != null);

        // delete: the server row is marked deleted; a category of the same pk stays deleted
        JsonObject category = new JsonObject();
        category.addProperty("pk_category", serverRow("sub_users", "sam@example.com").get("pk_sub_user").getAsInt());
        category.addProperty("deleted", 1);
        server.rows("categories").add(0, category);
        list.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listMenu)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> serverRow("sub_users", "sam@example.com").get("deleted").getAsInt() == 1);
        assertEquals(1, category.get("deleted").getAsInt());
    }

    @Test
    public void currencyFormatChangeShownInBalance() {
        // Not logged in: the balance starts as "$ 5,000.00" and must read "€ 5.000,00" after
        // format 2 and EUR are chosen.
        main = start();
        String before = ((TextView) main.findViewById(R.id.textBalanceInitial)).getText().toString();
        ActivityCurrencyFormat format = openSetting(main, 1);
        format.findViewById(R.id.textFormat2).performClick();
        ListView currencies = format.findViewById(R.id.listView);
        int euro = 0;
        while (!((ModelCurrencies) currencies.getAdapter().getItem(euro)).getIsoCode().equals("EUR")) euro++;
        // Builds the row view with getView and taps it directly, since the list has not been laid
        // out.
        currencies.getAdapter().getView(euro, null, currencies).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        format.findViewById(R.id.imageGoBack).performClick();
        main.findViewById(R.id.imageGoBack).performClick();
        waitFor(() -> main.findViewById(R.id.textBalanceInitial) != null);
        assertTrue(before, before.startsWith("$ 5,000.00"));
        assertEquals("€ 5.000,00", ((TextView) main.findViewById(R.id.textBalanceInitial)).getText().toString());
    }

    @Test
    public void categoryAddedRenamedAndDeleted() {
        main = start();
        // Logged out, settings row 0 opens the category editor, not the profile.
        ActivityEditCategories categories = openSetting(main, 0);
        categories.findViewById(R.id.textNewCategory).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editCategory)).setText("Pets");
        add.findViewById(R.id.buttonOk).performClick();
        ListView list = categories.findViewById(R.id.listViewCategory);

        clickRow(list, "Pets", 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editCategory)).setText("Pet care");
        rename.findViewById(R.id.buttonOk).performClick();
        assertEquals(-1, rowOf(list, "Pets"));

        clickRow(list, "Pet care", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> rowOf(list, "Pet care") == -1);
        // After deletion, the row stays in the local table with deleted = 1 and sign "+".
        Cursor cursor = new DatabaseV2(categories).getCursor("SELECT deleted, sign FROM categories WHERE category_name = 'Pet care'");
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals("+", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void categoryNamesRefusedByTheRules() {
        main = start();
        ActivityEditCategories categories = openSetting(main, 0);
        ListView list = categories.findViewById(R.id.listViewCategory);
        int before = list.getAdapter().getCount();
        Cursor first = (Cursor) list.getAdapter().getItem(0);
        String taken = first.getString(first.getColumnIndexOrThrow("category_name")).toUpperCase();
        // Four names that must each be refused: a blank, one with an apostrophe, 51 'a's (a
        // zero-filled char[51] with '\0' replaced), and an existing name in upper case. Each
        // dialog must stay open, and the row count must not change.
        for (String name : new String[]{" ", "Dad's", new String(new char[51]).replace('\0', 'a'), taken}) {
            categories.findViewById(R.id.textNewCategory).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.editCategory)).setText(name);
            add.findViewById(R.id.buttonOk).performClick();
            assertTrue(name, add.isShowing());
            add.dismiss();
        }
        assertEquals(before, list.getAdapter().getCount());
    }

    @Test
    public void helpOpensManualAndThirdTapForcesTableUpdate() {
        main = start();
        // Settings row 7 opens help.
        ActivityHelp help = openSetting(main, 7);
        help.findViewById(R.id.textWebSite).performClick();
        assertEquals("https://manual.example/en/", shadowOf(help).getNextStartedActivity().getDataString());
        // The first two taps on textList start nothing. The third starts ActivityUpdateTables with
        // force_update_tables true.
        help.findViewById(R.id.textList).performClick();
        help.findViewById(R.id.textList).performClick();
        assertNull(shadowOf(help).getNextStartedActivity());
        help.findViewById(R.id.textList).performClick();
        Intent update = shadowOf(help).getNextStartedActivity();
        assertEquals(ActivityUpdateTables.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("force_update_tables", false));
    }

    @Test
    public void registrationFormRefusesIncompleteData() {
        main = start();
        Intent intent = new Intent(main, ActivityRegisterUser.class).putExtra("email", "rita@example.com");
        ActivityRegisterUser register = Robolectric.buildActivity(ActivityRegisterUser.class, intent).setup().get();
        // Each form is {name, password, e-mail} and pairs with the message at the same index. An
        // empty name gives empty_fields, "rita@" gives message_valid_email, and "short" gives
        // message_password_length.
        String[][] forms = {{"", "secret123", "rita@example.com"}, {"Rita", "secret123", "rita@"}, {"Rita", "short", "rita@example.com"}};
        int[] messages = {R.string.empty_fields, R.string.message_valid_email, R.string.message_password_length};
        for (int i = 0; i < forms.length; i++) {
            ((EditText) register.findViewById(R.id.editName)).setText(forms[i][0]);
            ((EditText) register.findViewById(R.id.editTextPassword)).setText(forms[i][1]);
            ((EditText) register.findViewById(R.id.editTextEmail)).setText(forms[i][2]);
            register.findViewById(R.id.buttonRegister).performClick();
            assertTrue(forms[i][2], dialogShows(messages[i]));
        }
        // None of the refused forms may create a server account.
        assertNull(serverRow("users", "rita@example.com"));
    }

    // ---- helpers

    /** Lays the list out (its cursor ends on the last row), taps the row named name, picks menu item. */
    private static void clickRow(ListView list, String name, int menuItem) {
        // Layout creates the child views. row - getFirstVisiblePosition turns the adapter position
        // into a child index; for example, row 3 with first visible 0 gives child 3.
        layout(list);
        int row = rowOf(list, name);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listMenu);
        menu.performItemClick(null, menuItem, menuItem);
    }

    /**
     * Each adapter item is the cursor moved to position i; its category_name is compared exactly.
     * Returns -1 when no row matches.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor cursor = (Cursor) list.getAdapter().getItem(i);
            if (name.equals(cursor.getString(cursor.getColumnIndexOrThrow("category_name")))) return i;
        }
        return -1;
    }

    /** A user made on the server as the app's registration does. */
    private static void serverAccount(String email) {
        // Every test account gets "password1", which loggedInMain logs in with.
        Fixtures.register(email, "password1");
    }

    /** The app started and logged in through the login screen as the owner of a new account. */
    private static ActivityMain loggedInMain(String email) {
        serverAccount(email);
        ActivityLogin login = openLogin();
        logIn(login, email, "password1");
        // A successful login shows message_login. Closing it must finish the login screen, leaving
        // the main screen from openLogin.
        waitFor(() -> dialogShows(R.string.message_login));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        assertTrue(login.isFinishing());
        return main;
    }

    private static void logIn(ActivityLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static JsonObject serverRow(String table, String email) {
        // Returns the first row of the table with this exact e-mail, or null if there is none.
        return server.rows(table).stream().filter(u -> u.get("email").getAsString().equals(email)).findFirst().orElse(null);
    }

    private static boolean dialogShows(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only when the latest dialog is showing and one of its TextViews holds exactly this
        // string, since List.contains compares whole texts.
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(context().getString(text));
    }

    private static List<String> texts(View view) {
        // Walks the tree depth first, collecting every TextView's text, empty ones included.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /**
     * Set by start() in each test or helper, and read by loggedInMain, so openLogin must run
     * before it returns.
     */
    private static ActivityMain main;

    private static ActivityLogin openLogin() {
        main = start();
        // Starts the app fresh, taps its login button and builds the login screen from the intent
        // that was started.
        main.findViewById(R.id.imageButtonLogin).performClick();
        return Robolectric.buildActivity(ActivityLogin.class, waitForStarted(main)).setup().get();
    }

    private static android.content.Context context() {
        // The application context, used to turn string ids into the texts dialogs show.
        return RuntimeEnvironment.getApplication();
    }
}
