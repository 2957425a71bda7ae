/*
 * Exercises the main activity under Robolectric across first starts and restarts. It covers the
 * home screen's default project and balance, the tablet landscape layout, the password lock and
 * its recovery dialog, a rotation handled in place, a sub-user start, and a permission result with
 * no grants on the database screen. It also covers a start with a subscription that syncs and then
 * uploads a backup to an AppServer. Each test builds fresh activities through MainScreens.start or
 * Robolectric.buildActivity. Later starts see preferences and rows written earlier in the same
 * test, which is how the lock and tablet cases carry state from one start to the next.
 */
package mic.app.gastosdecompras.activities;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.dialog;
import static mic.app.gastosdecompras.MainScreens.openSetting;
import static mic.app.gastosdecompras.MainScreens.pick;
import static mic.app.gastosdecompras.MainScreens.root;
import static mic.app.gastosdecompras.MainScreens.text;
import static mic.app.gastosdecompras.MainScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.utils.Currency;
import replacement.appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void startShowsHomeWithTheDefaultProjectBalance() {
        ActivityMain activity = MainScreens.start();
        Currency currency = new Currency(activity);

        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.textTitle));
        assertEquals(activity.getString(R.string.project) + " 1", text(activity, R.id.spinnerProject));
        // The default project starts with a 5000 initial balance and 0 income, so the final
        // balance equals the initial one. Formatting through Currency keeps the expected text in
        // the same form the screen uses.
        assertEquals(currency.format(5000), text(activity, R.id.textBalanceInitial));
        assertEquals(currency.format(0), text(activity, R.id.textIncome));
        assertEquals(currency.format(5000), text(activity, R.id.textBalanceFinal));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void tabletLandscapeShowsHomeBesideTheLastScreen() {
        ActivityMain first = MainScreens.start();
        // Opening the list on the first activity is what the next start is expected to restore.
        click(first, R.id.buttonList);
        // The next start restores the list beside the menu
        ActivityMain activity = MainScreens.start();
        // The large-land qualifier gives a layout with both frameMenu and fragmentContainer. Each
        // is searched separately, so the project name must appear both in the menu's spinner and
        // in the restored list fragment.
        assertEquals(activity.getString(R.string.project) + " 1", text(activity.findViewById(R.id.frameMenu), R.id.spinnerProject));
        assertEquals(activity.getString(R.string.project) + " 1", text(activity.findViewById(R.id.fragmentContainer), R.id.textProjectName));
    }

    @Test
    public void lockSendsTheStartToThePasswordScreenAndTheRightPasswordBack() {
        ActivityMain unlocked = MainScreens.start();
        click(unlocked, R.id.buttonSettings);
        pick(unlocked.findViewById(R.id.listSettings), unlocked.getString(R.string.dialog_password));
        View dialog = root(dialog());
        // Enables the lock with the same password typed in both fields, then saves it with OK.
        click(dialog, R.id.checkEnabled);
        type(dialog, R.id.editPassword1, "1234");
        type(dialog, R.id.editPassword2, "1234");
        click(dialog, R.id.buttonOk);

        // A start after the lock is set finishes at once and hands off to ActivityPassword instead
        // of showing home.
        ActivityMain locked = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(locked.isFinishing());
        Intent toPassword = shadowOf(locked).getNextStartedActivity();
        assertEquals(ActivityPassword.class.getName(), toPassword.getComponent().getClassName());

        ActivityPassword password = Robolectric.buildActivity(ActivityPassword.class, toPassword).setup().get();
        // A wrong password shows message_toast_07 and must start no activity.
        type(password, R.id.editPassword, "0000");
        click(password, R.id.buttonOk);
        assertEquals(password.getString(R.string.message_toast_07), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(password).getNextStartedActivity());

        // Recovery: its dialog shows; a mail the server cannot take is not reported as sent
        click(password, R.id.textRecover);
        // The server URL is pointed at an address that makes the send fail, and is cleared in
        // finally so later tests are not sent there.
        System.setProperty("server.url", "http://127.0.0.1:1");
        try {
            type(root(dialog()), R.id.editEmail, "owner@example.com");
            click(root(dialog()), R.id.buttonOk);
            // waitFor polls until the recovery dialog closes, which marks the end of the send
            // attempt.
            MainScreens.waitFor(() -> !dialog().isShowing());
        } finally {
            System.clearProperty("server.url");
        }
        assertEquals(password.getString(R.string.email_not_sent), ShadowToast.getTextOfLatestToast());

        // The right password finishes the password screen and yields an intent whose new
        // ActivityMain does not finish again.
        type(password, R.id.editPassword, "1234");
        click(password, R.id.buttonOk);
        Intent back = shadowOf(password).getNextStartedActivity();
        assertTrue(password.isFinishing());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, back).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.project) + " 1", text(main, R.id.spinnerProject));
    }

    @Test
    public void rotationHandledInPlaceKeepsTitleAndBackArrowWorking() {
        ActivityMain activity = MainScreens.start();
        // A copy of the current configuration is changed so that only the orientation differs.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // As the system calls it for a change the activity handles itself
        activity.onConfigurationChanged(landscape);
        MainScreens.idle();
        click(activity, R.id.buttonList);
        assertEquals(activity.getString(R.string.title_list), text(activity, R.id.textTitle));
        // Going back from the list must restore the app name as title, which checks the back arrow
        // after the configuration change.
        click(activity, R.id.imageGoBack);
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.textTitle));
        assertEquals(activity.getString(R.string.project) + " 1", text(activity, R.id.spinnerProject));
    }

    @Test
    public void subUserWhoseOwnersSubscriptionIsNotOnTheDeviceStarts() {
        // A sub-user's row and session as its login leaves them; the owner's subscription row is not here
        new DatabaseV2(RuntimeEnvironment.getApplication()).insertSubUser(7, "sue@example.com", "subpass12", "Sue", 0, 1, 1, 1, 5, "", 1);
        prefs().edit().putInt("pk_sub_user", 7).putInt("fk_user", 3).putInt("owner", 0).putString("email", "sue@example.com").commit();
        ActivityMain activity = MainScreens.start();
        assertEquals(activity.getString(R.string.project) + " 1", text(activity, R.id.spinnerProject));
    }

    @Test
    public void databaseScreenTakesAnInterruptedPermissionRequest() {
        ActivityDatabase database = openSetting(MainScreens.start(), 3);
        // An interrupted request comes back with no results
        database.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        MainScreens.idle();
        assertFalse(database.isFinishing());
    }

    @Test
    public void startWithSubscriptionSyncsThenBacksUpInANewYear() throws Exception {
        // The AppServer's url() is published as server.url so the app's requests reach it.
        AppServer server = AppServer.start(0);
        System.setProperty("server.url", server.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            MainScreens.start();
            MainScreens.await(r -> new Insert(context).jsonInsertUsers("max@example.com", "Max", "password1", "", "MX", "", 68, r::set));
            MainScreens.await(r -> new DatabaseV2(context).verifyLogin("max@example.com", "password1", 0, r::set));
            // Each await blocks until its callback fires, so user insert, login and subscription
            // insert happen strictly in order.
            MainScreens.await(r -> new Insert(context).jsonInsertSubscription("monthly_plan", "token", "GPA.1", "token", r::set));
            // The last server backup was in December of the year before
            int year = Calendar.getInstance().get(Calendar.YEAR);
            SharedPreferences preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
            // Example: in year Y, first_backup false with the last backup in month 12 of Y−1
            // leaves the stored year behind. The next start is then expected to upload one backup
            // and write Y into year_month_backup.
            preferences.edit().putBoolean("first_backup", false).putInt("last_month_backup", 12).putInt("year_month_backup", year - 1).commit();

            // The local subscription (finish 0) syncs behind the loading dialog, then this month's backup,
            // marked once the server has answered the upload
            MainScreens.start();
            // The loading dialog must already be showing right after the start, while the sync
            // runs.
            assertTrue(dialog().isShowing());
            // Polls for three conditions together: dialog closed, exactly one backup row on the
            // server, and the backup year updated.
            MainScreens.waitFor(() -> !dialog().isShowing() && server.rows("backups").size() == 1
                    && preferences.getInt("year_month_backup", 0) == year);
            assertEquals(year, preferences.getInt("year_month_backup", 0));
        } finally {
            // Both cleanup steps sit in finally so a failing assertion still clears the property
            // and stops the server.
            System.clearProperty("server.url");
            server.stop();
        }
    }
}
