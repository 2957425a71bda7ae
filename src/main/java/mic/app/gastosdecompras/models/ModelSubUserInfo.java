/*
 * Immutable carrier of one sub-user: the constructor sets every field once and the getters only
 * read them back, with no checks or conversion. The flags deleted, column_add, column_update and
 * column_delete are kept as plain ints, exactly as passed.
 */
package mic.app.gastosdecompras.models;

/**
 * A sub_users row as sent to the server.
 */
public class ModelSubUserInfo {

    private final int pk_sub_user;
    private final String email;
    private final String password;
    private final String name;
    private final int deleted;
    private final int column_add;
    private final int column_update;
    private final int column_delete;
    private final int fk_currency;

    /**
     * Arguments follow the field order, with password before name; ModelUserInfo takes name before
     * password, so the two argument lists are not interchangeable.
     */
    public ModelSubUserInfo(int pk_sub_user, String email, String password, String name, int deleted,
                            int column_add, int column_update, int column_delete, int fk_currency) {
        this.pk_sub_user = pk_sub_user;
        this.email = email;
        this.password = password;
        this.name = name;
        this.deleted = deleted;
        this.column_add = column_add;
        this.column_update = column_update;
        this.column_delete = column_delete;
        this.fk_currency = fk_currency;
    }

    public int getPk_sub_user() {
        return pk_sub_user;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getColumn_add() {
        return column_add;
    }

    public int getColumn_update() {
        return column_update;
    }

    public int getColumn_delete() {
        return column_delete;
    }

    public int getFk_currency() {
        return fk_currency;
    }
}
