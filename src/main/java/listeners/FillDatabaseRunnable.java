/*
 * Runnable that calls one of two static FillDatabase steps for its stored instance: type 0 runs
 * onFillFinished, and any other type runs fillIfEmpty.
 */
package listeners;

import mic.app.gastosdecompras.files.FillDatabase;

public final class FillDatabaseRunnable implements Runnable {
    public final int type;
    public final FillDatabase fillDatabase;

    public FillDatabaseRunnable(FillDatabase fillDatabase, int type) {
        this.type = type;
        this.fillDatabase = fillDatabase;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                FillDatabase.onFillFinished(this.fillDatabase);
                return;
            default:
                FillDatabase.fillIfEmpty(this.fillDatabase);
                return;
        }
    }
}
