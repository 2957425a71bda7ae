/*
 * Robolectric tests that drive the app from its start against the replacement server that
 * Fixtures.WithServer provides. subusersOf registers an owner, logs them in, buys the monthly plan
 * and opens the sub-users tab. addSubuser fills in and confirms the add dialog. The static main
 * holds the ActivityMain from the latest openLogin, and buyMonthlyPlan(main), the back press and
 * logOut(main) all act on it, so openLogin must run first. serverRow returns the server's own
 * JsonObject, and one test waits for that object to change in place.
 */
package mic.app.gastosdecompras.fragments;

import static mic.app.gastosdecompras.MainScreens.buyMonthlyPlan;
import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.openSetting;
import static mic.app.gastosdecompras.MainScreens.rowText;
import static mic.app.gastosdecompras.MainScreens.start;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static mic.app.gastosdecompras.MainScreens.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdecompras.Fixtures;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityLogin;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.activities.ActivityProfile;

/** Sub-users from the app's start: the owner's sub-user screen, then a sub-user's own session. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSubusersTest extends Fixtures.WithServer {

    @Test
    public void usedEmailsAreRefusedAndAnEditKeepsTheStoredRights() {
        // From here on, main is the owner's session with a plan.
        ActivityProfile profile = subusersOf("olive@example.com");
        ListView list = profile.findViewById(R.id.listViewSubusers);
        // Add starts ticked, so clicking checkBoxAdd stores ann without the add right.
        addSubuser(profile, "ann@example.com", R.id.checkBoxAdd);
        // Saving happens off the calling thread, so the test waits for the list to show ann.
        waitFor(() -> list.getAdapter().getCount() == 1);

        // the add dialog (add ticked) is refused; the edit saved after it keeps ann's stored rights
        addSubuser(profile, "ann@example.com");
        // A second add with the same e-mail is refused with the email_used message.
        assertTrue(dialogShows(R.string.email_used));
        // The same edit runs twice. Each time the add box must show ann's stored, unticked right
        // rather than the ticked box of the refused add dialog, and the first save must not have
        // changed that right.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, 0, 0);
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listMenu)).performItemClick(null, 0, 0);
            Dialog edit = ShadowDialog.getLatestDialog();
            assertFalse(((CheckBox) edit.findViewById(R.id.checkBoxAdd)).isChecked());
            // The dialog closing on OK shows that an edit of ann's own e-mail is not refused as
            // already used.
            edit.findViewById(R.id.buttonOk).performClick();
            assertFalse(edit.isShowing());
        }

        // after an edit too, and the owner's e-mail with a keyboard's trailing space
        addSubuser(profile, "ann@example.com");
        assertTrue(dialogShows(R.string.email_used));
        addSubuser(profile, "olive@example.com ");
        assertTrue(dialogShows(R.string.email_used));
        // None of the refused adds created a row.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void subuserChangesPasswordThenLogsOutAndMayAdd() {
        ActivityProfile profile = subusersOf("pete@example.com");
        // Clicking add unticks it, and clicking update leaves ned with the update right that
        // column_update holds as 1 below.
        addSubuser(profile, "ned@example.com", R.id.checkBoxAdd, R.id.checkBoxUpdate);
        // ned is kept as the server's own object, so the later wait can watch its password change.
        waitFor(() -> serverRow("ned@example.com") != null);
        JsonObject ned = serverRow("ned@example.com");
        // Back from the profile to the owner's main screen, which must be logged out before ned
        // can log in.
        main.findViewById(R.id.imageGoBack).performClick();
        logOut(main);
        // subpass12 is the password that addSubuser gives every sub-user.
        logIn(openLogin(), "ned@example.com", "subpass12");

        // ned, without the add right, changes his password; logged out, the device may add again
        ActivityMain session = start();
        session.findViewById(R.id.buttonAddIncome).performClick();
        // ned has no add right, so adding an income shows permission_denied instead of the form.
        assertTrue(dialogShows(R.string.message_permission_denied));
        ActivityProfile own = openSetting(session, 0);
        own.findViewById(R.id.buttonChangePassword).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.editPassword1)).setText("newpass123");
        ((EditText) password.findViewById(R.id.editPassword2)).setText("newpass123");
        password.findViewById(R.id.buttonOk).performClick();
        // The password save is asynchronous, so the wait polls ned's server row until the new
        // value appears.
        waitFor(() -> "newpass123".equals(ned.get("password").getAsString()));
        assertEquals("ned@example.com", ned.get("email").getAsString());
        // Changing the password leaves ned's e-mail and update right as they were.
        assertEquals(1, ned.get("column_update").getAsInt());

        session.findViewById(R.id.imageGoBack).performClick();
        logOut(session);
        click(session, R.id.buttonAddIncome);
        // The editAmount field appearing shows the add form opened once no sub-user is logged in.
        assertNotNull(session.findViewById(R.id.editAmount));
    }

    // ---- helpers

    private static ActivityMain main;

    /** The owner logged in with a bought plan, on the sub-users tab of the profile. */
    private static ActivityProfile subusersOf(String email) {
        // Registration happens on the server only, so logIn below fetches this account onto the
        // device.
        Fixtures.register(email, "password1");
        logIn(openLogin(), email, "password1");
        // A successful login shows a dialog with message_login, and buttonClose dismisses it
        // before the plan is bought.
        waitFor(() -> dialogShows(R.string.message_login));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        buyMonthlyPlan(main);
        ActivityProfile profile = openSetting(main, 0);
        profile.findViewById(R.id.tabSubusers).performClick();
        // The tab fills in later, so the test waits for the entry that opens the add dialog.
        waitFor(() -> profile.findViewById(R.id.textNewSubuser) != null);
        return profile;
    }

    /** The add dialog filled in and confirmed; each box given is clicked (add starts ticked). */
    private static void addSubuser(ActivityProfile profile, String email, int... boxes) {
        profile.findViewById(R.id.textNewSubuser).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("subpass12");
        // Each click toggles a box, so passing a box that starts ticked unticks it.
        for (int box : boxes) dialog.findViewById(box).performClick();
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    /** Home's session button, then OK in both dialogs (log out, keep the data). */
    private static void logOut(ActivityMain activity) {
        // The session button appears only once home has rebuilt after the back press.
        waitFor(() -> activity.findViewById(R.id.imageButtonLogin) != null);
        activity.findViewById(R.id.imageButtonLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The second OK answers the follow-up dialog, the one that keeps the data.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
    }

    /**
     * A fresh ActivityMain is stored in main. The login activity is then built from the intent
     * that main's login button started.
     */
    private static ActivityLogin openLogin() {
        main = start();
        main.findViewById(R.id.imageButtonLogin).performClick();
        return Robolectric.buildActivity(ActivityLogin.class, waitForStarted(main)).setup().get();
    }

    private static void logIn(ActivityLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Login ends either with the login activity finishing or with the message_login dialog
        // showing, and the test waits for whichever comes first.
        waitFor(() -> login.isFinishing() || dialogShows(R.string.message_login));
    }

    /**
     * Returns null until the server holds a sub_users row with exactly this e-mail, which lets
     * waitFor poll it.
     */
    private static JsonObject serverRow(String email) {
        return server.rows("sub_users").stream().filter(u -> u.get("email").getAsString().equals(email)).findFirst().orElse(null);
    }

    /**
     * True only when the latest dialog is still showing and its whole view text contains the given
     * string.
     */
    private static boolean dialogShows(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && rowText(dialog.getWindow().getDecorView()).contains(dialog.getContext().getString(text));
    }
}
