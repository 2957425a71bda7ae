/*
 * Drives the billing screen under Robolectric in two cases. In the first there is no test store
 * and no login, so prices stay as dashes and neither the license nor the monthly plan can be
 * bought. In the second a registered, logged-in user has purchases approved, and buying the
 * monthly plan stores a subscription row on the AppServer and grants the plan. A later Billing
 * start must leave that row unchanged. The @After method clears the test store and the server.url
 * property so neither case reaches the next test.
 */
package mic.app.gastosdecompras.activities;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.await;
import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.dialog;
import static mic.app.gastosdecompras.MainScreens.root;
import static mic.app.gastosdecompras.MainScreens.text;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mic.app.gastosdecompras.Fixtures;
import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.Billing;
import mic.app.gastosdecompras.utils.Functions;
import replacement.appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityBillingTest {

    /**
     * Runs after every test, so a store set by one test or a server.url system property left
     * behind does not carry into later tests in the same JVM.
     */
    @After
    public void unpaid() {
        BillingClient.setStoreForTests(null);
        System.clearProperty("server.url");
    }

    @Test
    public void unpaidAtStartAndAPurchaseNotMadeChangesNothing() {
        ActivityMain main = MainScreens.start();
        assertFalse(new Functions(main).hasPlan());
        click(main, R.id.imageButtonPro);
        Intent pro = shadowOf(main).getNextStartedActivity();
        ActivityBilling billing = Robolectric.buildActivity(ActivityBilling.class, pro).setup().get();
        MainScreens.idle();
        // With no store set for tests, both price fields are expected to keep their dash
        // placeholder.
        assertEquals("-", text(billing, R.id.textLicensePrice));
        assertEquals("-", text(billing, R.id.textMonthlyPlanPrice));

        // Tapping the license without a store ends in the not-bought toast rather than a purchase.
        click(billing, R.id.layoutLicense);
        assertEquals(billing.getString(R.string.billing_not_bought), ShadowToast.getTextOfLatestToast());
        click(billing, R.id.layoutMonthlyPlan);
        click(root(dialog()), R.id.buttonOk);
        // not logged in: the plan can't be saved to an account, so no purchase starts
        assertEquals(billing.getString(R.string.billing_login_required), text(root(dialog()), R.id.titleDialog));
        assertFalse(new Functions(billing).hasPlan());
    }

    @Test
    public void paidInTestMonthlyPlanBoughtSavedToTheServerAndSubscribed() throws Exception {
        AppServer server = Fixtures.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            DatabaseV2 db = new DatabaseV2(context);
            db.verifyColumns();
            db.insertDefault();
            Fixtures.register("pat@example.com", "pw");
            // await blocks until the callback handed over as r::set is called, so the login has
            // finished before anything below reads pk_user from prefs() to compare with the row's
            // fk_user.
            await(r -> db.verifyLogin("pat@example.com", "pw", 0, r::set));
            assertFalse(new Functions(context).hasPlan());

            // With purchases approved, the monthly plan flow runs through to the saved dialog
            // instead of stopping as in the unpaid test.
            Fixtures.approvePurchases();
            ActivityBilling billing = Robolectric.buildActivity(ActivityBilling.class).setup().get();
            click(billing, R.id.layoutMonthlyPlan);
            // The dialog comes prefilled with the logged-in email, which shows the login above
            // took effect.
            assertEquals("pat@example.com", text(root(dialog()), R.id.editEmail));
            click(root(dialog()), R.id.buttonOk);
            String saved = billing.getString(R.string.billing_saved);
            // Saving to the server completes asynchronously, so waitFor polls until the dialog's
            // title exists and reads billing_saved.
            waitFor(() -> root(dialog()).findViewById(R.id.titleDialog) != null && saved.equals(text(root(dialog()), R.id.titleDialog)));

            // The first subscriptions row must belong to the logged-in user and carry type 1 after
            // buying the monthly plan.
            JsonObject subscription = server.rows("subscriptions").get(0);
            int pkUser = prefs().getInt("pk_user", 0);
            assertEquals(pkUser, subscription.get("fk_user").getAsInt());
            assertEquals(1, subscription.get("type").getAsInt());
            assertTrue(new Functions(context).hasPlan());

            // the next start finds the plan owned on Play and keeps the stored purchase as it is
            String orderId = subscription.get("order_id").getAsString(), token = subscription.get("token").getAsString();
            // Building a Billing reports through its callback; await returns that value, which
            // must be true.
            assertTrue(await(r -> new Billing(context, r::set)));
            // Idling the main looper, sleeping, then idling again gives delayed posts and work
            // from other threads time to finish before the rows are checked. A second row or a
            // changed order id or token would then fail the asserts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, server.rows("subscriptions").size());
            assertEquals(orderId, server.rows("subscriptions").get(0).get("order_id").getAsString());
            assertEquals(token, server.rows("subscriptions").get(0).get("token").getAsString());
        } finally {
            server.stop();
        }
    }
}
