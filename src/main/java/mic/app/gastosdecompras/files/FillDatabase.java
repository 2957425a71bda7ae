/*
 * Seeds the database with sample movements while a non-cancelable progress dialog blocks the
 * screen. executeOnBackground shows the dialog and hands a runnable to a single-thread executor.
 * fillIfEmpty inserts the rows and then posts a second runnable to the main looper, and
 * onFillFinished shows a toast and dismisses the dialog. The static wrappers make these private
 * steps callable from outside the class. executeOnBackground must run first, because it creates
 * the dialog that onFillFinished dismisses.
 */
package mic.app.gastosdecompras.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.FillDatabaseRunnable;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.utils.Functions;

public class FillDatabase {

    private ProgressDialog progressDialog;
    private final Context context;
    private final Functions functions;
    private final DatabaseV2 database;
    /**
     * Date and time are captured once at construction, so every sample movement shares the same
     * date and time.
     */
    private final String date;
    private final String time;

    public FillDatabase(Context ctx) {
        context = ctx;
        functions = new Functions(context);
        database = new DatabaseV2(context);

        date = functions.getDate();
        time = functions.getTime();
    }

    public void executeOnBackground() {

        // bloqueamos graficos hasta terminar
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(functions.getstr(R.string.dialog_progress));
        progressDialog.setMessage(functions.getstr(R.string.message_progress_01));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new FillDatabaseRunnable(this, 1));
        // shutdown lets the queued task finish and then ends the worker thread.
        executor.shutdown();
    }

    /**
     * Renames project 1 and sets its budget to 75000, then inserts 31 movements. The first is an
     * income of 1920 in category 3 with detail "...". The other 30 are expenses with empty
     * details, spread over several categories.
     */
    private void fillProject1(){

        int projectId = 1;
        String projectName = functions.getstr(R.string.project_01);
        double budget = 75000.00;
        database.updateProject(projectId, projectName, budget);

        write("1920", "+", "...", date, time, 3);
        write("1320", "-", "", date, time, 9);
        write("62", "-", "", date, time, 4);
        write("112", "-", "", date, time, 4);
        write("134", "-", "", date, time, 4);
        write("122", "-", "", date, time, 4);
        write("63", "-", "", date, time, 6);
        write("320", "-", "", date, time, 10);
        write("45", "-", "", date, time, 4);
        write("57", "-", "", date, time, 4);
        write("5", "-", "", date, time, 15);
        write("5550", "-", "", date, time, 12);
        write("10", "-", "", date, time, 15);
        write("3800", "-", "", date, time, 12);
        write("10", "-", "", date, time, 15);
        write("450", "-", "", date, time, 6);
        write("84", "-", "", date, time, 10);
        write("5", "-", "", date, time, 15);
        write("550", "-", "", date, time, 10);
        write("17500", "-", "", date, time, 12);
        write("11240", "-", "", date, time, 12);
        write("20", "-", "", date, time, 15);
        write("23910", "-", "", date, time, 12);
        write("130", "-", "", date, time, 6);
        write("270", "-", "", date, time, 6);
        write("15", "-", "", date, time, 15);
        write("1200", "-", "", date, time, 9);
        write("112", "-", "", date, time, 4);
        write("134", "-", "", date, time, 4);
        write("122", "-", "", date, time, 4);
        write("63", "-", "", date, time, 4);
    }

    /**
     * Amounts arrive as text and are converted with strToDouble. Each movement is filed under the
     * currently selected project, which need not be project 1 renamed above. The user and currency
     * keys are set to 0.
     */
    private void write(String amount, String operation, String detail, String date, String time, int fkCategory) {
        double amountDouble = functions.strToDouble(amount);
        int fkProject = database.getSelectedProjectPk();
        int fkUser = 0;
        int fkCurrency = 0;
        database.insertMovement(
                amountDouble,
                operation,
                detail,
                date,
                time,
                fkCategory,
                fkProject,
                fkUser,
                fkCurrency);
    }

    /**
     * Checking the movements table first stops a second run from adding the samples again. The
     * completion runnable is posted either way, so the dialog is closed even when nothing is
     * inserted.
     */
    private void fillIfEmpty() {
        if (database.isTableEmpty("movements")) {
            fillProject1();
        }

        new Handler(Looper.getMainLooper())
                .post(new FillDatabaseRunnable(this, 0));
    }

    /**
     * Touches the dialog and shows a toast, so it needs the main thread. progressDialog is null
     * unless executeOnBackground ran first.
     */
    private void onFillFinished() {
        functions.toast(R.string.message_toast_01);
        progressDialog.dismiss();
    }

    public static void fillIfEmpty(FillDatabase fillDatabase) {
        fillDatabase.fillIfEmpty();
    }

    public static void onFillFinished(FillDatabase fillDatabase) {
        fillDatabase.onFillFinished();
    }
}
