/*
 * Turns a Services.OnFinished result into a DatabaseV2 login step for one user key. The pk and the
 * OnFinish are fixed at construction and passed along with the Boolean result. Type 0 calls
 * onSubUserLogin, and every other type calls onLocalUserLogin.
 */
package listeners;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Services;

public final class DatabaseFinishWithPkListener implements Services.OnFinished {
    public final int type;
    public final DatabaseV2 database;
    public final int pk;
    public final DatabaseV2.OnFinish onFinish;

    public DatabaseFinishWithPkListener(DatabaseV2 database, int pk, DatabaseV2.OnFinish onFinish, int type) {
        this.type = type;
        this.database = database;
        this.pk = pk;
        this.onFinish = onFinish;
    }

    @Override
    public final void onFinish(Boolean result) {
        switch (this.type) {
            case 0:
                this.database.onSubUserLogin(this.pk, this.onFinish, result);
                return;
            default:
                this.database.onLocalUserLogin(this.pk, this.onFinish, result);
                return;
        }
    }
}
