/*
 * Wipes the database behind a progress dialog. The constructor already shows the non-cancelable
 * dialog, and executeOnBackground hands a runnable to a single-thread executor. resetData clears
 * the data and posts a second runnable to the main looper. onResetFinished dismisses the dialog,
 * shows a toast and creates a SetUserPreference whose result is ignored.
 */
package mic.app.gastosdecompras.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.ResetDatabaseRunnable;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.SetUserPreference;

/** @noinspection unused*/
public class ResetDatabase {

    private final ProgressDialog dlg;
    private final Context context;
    private final DatabaseV2 database;
    private final Functions functions;

    public ResetDatabase(Context ctx) {
        context = ctx;
        functions = new Functions(ctx);
        database = new DatabaseV2(ctx);

        // The dialog is shown as soon as the object is built, before any work starts, and only
        // onResetFinished dismisses it.
        dlg = ProgressDialog.show(context,
                functions.getstr(R.string.dialog_progress),
                functions.getstr(R.string.message_progress_05));
        dlg.setCancelable(false);
    }

    public void executeOnBackground() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ResetDatabaseRunnable(this, 0));
        executor.shutdown();
    }

    public static void resetData(ResetDatabase resetDatabase) {
        resetDatabase.resetData();
    }

    private void resetData() {
        database.resetDatabase();

        new Handler(Looper.getMainLooper())
                .post(new ResetDatabaseRunnable(this, 1));
    }

    public static void onResetFinished(ResetDatabase resetDatabase) {
        resetDatabase.onResetFinished();
    }

    private void onResetFinished() {
        dlg.dismiss();
        functions.toast(R.string.message_toast_04);
        // The callback is the empty onIgnoredResult, so whatever SetUserPreference reports is
        // dropped.
        new SetUserPreference(context, ResetDatabase::onIgnoredResult);
    }

    /** @noinspection unused*/
    public static void ignoreResult(Boolean result) {
        onIgnoredResult(result);
    }

    /** @noinspection EmptyMethod*/
    private static void onIgnoredResult(Boolean result) {
        // deliberately do nothing
    }

}
