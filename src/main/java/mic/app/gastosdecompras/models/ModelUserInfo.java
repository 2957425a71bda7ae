/*
 * Immutable carrier of one user's fields, set once by the constructor and read back unchanged by
 * the getters.
 */
package mic.app.gastosdecompras.models;

/**
 * A users row as sent to the server.
 */
public class ModelUserInfo {

    private final int pk_user;
    private final String email;
    private final String name;
    private final String password;
    private final String city;
    private final int fk_currency;

    /**
     * Arguments follow the field order, with name before password, the reverse of
     * ModelSubUserInfo, so a call copied between the two would swap those values.
     */
    public ModelUserInfo(int pk_user, String email, String name, String password, String city, int fk_currency) {
        this.pk_user = pk_user;
        this.email = email;
        this.name = name;
        this.password = password;
        this.city = city;
        this.fk_currency = fk_currency;
    }

    public int getPk_user() {
        return pk_user;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getCity() {
        return city;
    }

    public int getFk_currency() {
        return fk_currency;
    }
}
