/*
 * Bridges a Services.OnFinished result back into DatabaseV2. When the call finishes, the Boolean
 * result and the captured OnFinish go to one of two login handlers. Type 0 selects
 * onServerLoginWithResult, and every other type selects onServerLoginByFirstProject.
 */
package listeners;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Services;

public final class DatabaseFinishListener implements Services.OnFinished {
    public final int type;
    public final DatabaseV2 database;
    public final DatabaseV2.OnFinish onFinish;

    public DatabaseFinishListener(DatabaseV2 database, DatabaseV2.OnFinish onFinish, int type) {
        this.type = type;
        this.database = database;
        this.onFinish = onFinish;
    }

    @Override
    public final void onFinish(Boolean result) {
        switch (this.type) {
            case 0:
                this.database.onServerLoginWithResult(this.onFinish, result);
                return;
            default:
                this.database.onServerLoginByFirstProject(this.onFinish, result);
                return;
        }
    }
}
