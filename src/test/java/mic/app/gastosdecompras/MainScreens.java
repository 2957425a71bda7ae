package mic.app.gastosdecompras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import mic.app.gastosdecompras.activities.ActivityBilling;
import mic.app.gastosdecompras.activities.ActivityMain;

/** Test helper: drives ActivityMain's screens as a user would, by their views. */
public final class MainScreens {

    public static ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Volley and the stand-ins work on their own threads and deliver on the main looper: run it until done. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() >= end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The value once it is there (not null). */
    public static <T> T await(Supplier<T> value) {
        waitFor(() -> value.get() != null);
        return value.get();
    }

    public static <T> T await(AtomicReference<T> result) {
        return await(result::get);
    }

    /** A call that hands its answer to a callback (result::set). */
    public interface Call<T> {
        void start(AtomicReference<T> result);
    }

    public static <T> T await(Call<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.start(result);
        return await(result);
    }

    /** The next screen the activity starts (an Intent without a component is a picker the stand-in answers). */
    public static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Home's Pro button, the monthly plan and OK, with the billing stand-in set to sell by this test code. */
    public static void buyMonthlyPlan(ActivityMain main) {
        Fixtures.approvePurchases();
        try {
            main.findViewById(R.id.imageButtonPro).performClick();
            ActivityBilling billing = Robolectric.buildActivity(ActivityBilling.class, waitForStarted(main)).setup().get();
            billing.findViewById(R.id.layoutMonthlyPlan).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
            waitFor(() -> rowText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(billing.getString(R.string.billing_saved)));
        } finally {
            BillingClient.setStoreForTests(null);
        }
    }

    /** The settings row at position opens its screen, built and started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openSetting(ActivityMain main, int position) {
        main.findViewById(R.id.buttonSettings).performClick();
        waitFor(() -> main.findViewById(R.id.listSettings) != null);
        ((ListView) main.findViewById(R.id.listSettings)).performItemClick(null, position, 0);
        Intent intent = waitForStarted(main);
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** From home: adds an income (button buttonAddIncome) or an expense, then goes back home. */
    public static void addRecord(ActivityMain activity, int button, String amount, String category, String description) {
        click(activity, button);
        type(activity, R.id.editAmount, amount);
        type(activity, R.id.editDescription, description);
        click(activity, R.id.spinnerCategory);
        pick((ListView) root(dialog()).findViewById(R.id.listMenu), category);
        click(activity, R.id.buttonOk);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        click(activity, R.id.imageGoBack);
    }

    /** Taps the row of the list whose views show the given text, as a finger would. */
    public static void pick(ListView list, String text) {
        java.util.List<String> rows = rows(list);
        for (int position = 0; position < rows.size(); position++) {
            if (rows.get(position).contains(text)) {
                pick(list, position);
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    public static void pick(ListView list, int position) {
        layout(list);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    /** The texts of each row the list shows, one string per row. */
    public static java.util.List<String> rows(ListView list) {
        layout(list);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(rowText(list.getChildAt(i)));
        return rows;
    }

    /** Lays the list out (tall enough for every row), as the screen would before a tap. */
    public static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The texts of the view's TextViews, joined by " | ". */
    public static String rowText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = rowText(group.getChildAt(i));
                if (!child.isEmpty()) text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }
}
