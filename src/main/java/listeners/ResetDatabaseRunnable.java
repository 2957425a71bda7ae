/*
 * Runnable that calls one of two static ResetDatabase steps for its stored instance: type 0 runs
 * resetData, and any other type runs onResetFinished.
 */
package listeners;

import mic.app.gastosdecompras.files.ResetDatabase;

public final class ResetDatabaseRunnable implements Runnable {
    public final int type;
    public final ResetDatabase resetDatabase;

    public ResetDatabaseRunnable(ResetDatabase resetDatabase, int type) {
        this.type = type;
        this.resetDatabase = resetDatabase;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ResetDatabase.resetData(this.resetDatabase);
                return;
            default:
                ResetDatabase.onResetFinished(this.resetDatabase);
                return;
        }
    }
}
