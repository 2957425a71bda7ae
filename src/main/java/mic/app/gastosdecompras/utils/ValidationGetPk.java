/*
 * Works out which identity to act as from a fresh Utilities. An owner uses pk_user in the users
 * table, and a logged-in non-owner uses pk_sub_user in sub_users, with its parent id in fk. A
 * guest keeps pk 0, the users defaults and owner 1.
 */
package mic.app.gastosdecompras.utils;

import android.content.Context;

public class ValidationGetPk {

    private int fk;
    private int pk = 0;
    private int pk_subscription;
    private String column = "pk_user";
    private String table = "users";
    private final int owner;

    public ValidationGetPk(Context context) {
        Utilities util = new Utilities(context);

        if (util.isLogged()) {
            if (util.isOwner()) {
                pk = util.getPkUser();
                owner = 1;
            } else {
                pk = util.getPkSubUser();
                fk = util.getFkUser();
                column = "pk_sub_user";
                table = "sub_users";
                owner = 0;
            }
            // Set only when logged in; for a guest it stays 0, as does fk.
            pk_subscription = util.getFkSubscription();
        } else {
            owner = 1;
        }
    }

    public String getColumn() {
        return column;
    }

    public int getFk() {
        return fk;
    }

    public int getOwner() {
        return owner;
    }

    public int getPk() {
        return pk;
    }

    public int getPk_subscription() {
        return pk_subscription;
    }

    public String getTable() {
        return table;
    }
}
