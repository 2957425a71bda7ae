/*
 * Loads the current user's identity and display preferences once per instance and keeps them in
 * fields. The constructor reads the user ids from the "store_values" SharedPreferences, loads the
 * matching preferences row from DatabaseV2 and copies its values into SharedPreferences. It then
 * resolves email, owner flag, parent user and subscription from SharedPreferences and the users,
 * sub_users and subscriptions tables. After that, getters return the cached fields. The display
 * setters also write through to SharedPreferences, while the identity setters change only the
 * field.
 */
package mic.app.gastosdecompras.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import mic.app.gastosdecompras.files.DatabaseV2;

public class Utilities {

    /**
     * Holds the stored ids and formatting values; every write here uses apply, which commits in
     * the background.
     */
    private final SharedPreferences preferences;

    private String email;
    private int owner;
    private int finish;
    private int pk_user;
    private int pk_sub_user;
    private int fk_user;
    private int fk_subscription;
    private int symbol_side;
    private int show_symbol;
    private int show_iso_code;
    private int decimal_format;
    private int decimal_number;
    private int show_decimal;
    private int date_format;
    /**
     * Integer codes copied from the preferences table; they stay 0 when no row matches.
     */
    private int time_format;

    public Utilities(Context context) {
        preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
        DatabaseV2 db = new DatabaseV2(context);
        Cursor c;

        // Each id defaults to 0 when it was never stored; 0 in both means no one is logged in.
        pk_user = preferences.getInt("pk_user", 0);
        setPkUser(pk_user);
        pk_sub_user = preferences.getInt("pk_sub_user", 0);
        setPkSubUser(pk_sub_user);
        // A main user's row is matched on fk_user with fk_sub_user 0, and a sub-user's row only on
        // fk_sub_user. Example: pk_user 5 and pk_sub_user 0 select the row where fk_user= 5 AND
        // fk_sub_user= 0.
        if (pk_sub_user == 0) {
            c = db.getCursor("SELECT * FROM preferences WHERE " +
                    "fk_user= " + pk_user + " AND fk_sub_user= " + pk_sub_user);
        } else {
            c = db.getCursorByPk(pk_sub_user, "preferences", "fk_sub_user");
        }
        // With no matching row the fields keep 0, and the stored label strings are left as they
        // were.
        if (c.moveToFirst()) {
            symbol_side = db.getInteger(c, "symbol_side");
            show_symbol = db.getInteger(c, "show_symbol");
            show_iso_code = db.getInteger(c, "show_iso_code");
            decimal_format = db.getInteger(c, "decimal_format");
            decimal_number = db.getInteger(c, "decimal_number");
            date_format = db.getInteger(c, "date_format");
            time_format = db.getInteger(c, "time_format");

            String date;
            // Date code 3 gives a year-first label, 2 a month-first label, and any other value,
            // including 0, a day-first label. Time code 2 gives the 24-hour label and anything
            // else the 12-hour one.
            if (date_format == 3) {
                date = "yyyy/mm/dd";
            } else if (date_format == 2) {
                date = "mm/dd/yyyy";
            } else {
                date = "dd/mm/yyyy";
            }
            String time;
            if (time_format == 2) {
                time = "24:00 hrs";
            } else {
                time = "12:00 pm";
            }

            preferences.edit().putInt("symbol_side", symbol_side).apply();
            preferences.edit().putInt("show_symbol", show_symbol).apply();
            preferences.edit().putInt("show_iso_code", show_iso_code).apply();
            preferences.edit().putInt("decimal_format", decimal_format).apply();
            preferences.edit().putInt("decimal_number", decimal_number).apply();
            // Date and time codes go under *_num keys because the plain date_format and
            // time_format keys hold the label strings.
            preferences.edit().putInt("date_format_num", date_format).apply();
            preferences.edit().putInt("time_format_num", time_format).apply();
            preferences.edit().putString("date_format", date).apply();
            preferences.edit().putString("time_format", time).apply();
        }
        c.close();

        // These setters write the fields to SharedPreferences again, so even without a matching
        // row the display keys are overwritten with the current values, which are 0 when nothing
        // was loaded.
        setSymbolSide(symbol_side);
        setShowSymbol(show_symbol);
        setShowIsoCode(show_iso_code);
        setDecimal(decimal_format);
        setShowDecimal(show_decimal);
        setDecimalNumber(decimal_number);
        setDateFormat(date_format);
        setTimeFormat(time_format);

        // Runs only when neither id is above 0, so the lookups below search with those
        // non-positive ids.
        if (!isLogged()) {
            email = preferences.getString("email", "");
            owner = preferences.getInt("owner", 0);
            finish = preferences.getInt("finish", 0);

            setFinish(finish);
            setOwner(owner);

            // Tries the users table first and falls back to sub_users. A sub-user match takes its
            // parent id from the fk_user preference and its subscription from that parent's
            // subscriptions row.
            c = db.getCursorByPk(pk_user, "users", "pk_user");
            if (c.moveToFirst()) {
                setPkUser(pk_user);
                c = db.getCursorByPk(pk_user, "subscriptions", "fk_user");
                if (c.moveToFirst()) {
                    setSubscription(db.getInteger(c, "pk_subscription"));
                }
            } else {
                c = db.getCursorByPk(pk_sub_user, "sub_users", "pk_sub_user");
                if (c.moveToFirst()) {
                    fk_user = preferences.getInt("fk_user", 0);
                    c = db.getCursorByPk(fk_user, "subscriptions", "fk_user");
                    setSubscription(db.getInteger(c, "pk_subscription"));
                    setFkUser(fk_user);
                    setPkSubUser(pk_sub_user);
                }
            }
        } else {
            // Logged in: email, owner flag and finish come from SharedPreferences, not from the
            // database.
            email = preferences.getString("email", "");
            owner = preferences.getInt("owner", 0);
            finish = preferences.getInt("finish", 0);

            setEmail(email);
            setFinish(finish);
            setOwner(owner);

            // A sub-user's subscription is looked up under its parent's fk_user and a main user's
            // under its own pk_user; with no subscriptions row, fk_subscription stays 0.
            if (pk_sub_user > 0) {
                fk_user = preferences.getInt("fk_user", 0);
                setFkUser(fk_user);
                c = db.getCursorByPk(fk_user, "subscriptions", "fk_user");
                if (c.moveToFirst()) {
                    setSubscription(db.getInteger(c, "pk_subscription"));
                }
            } else {
                c = db.getCursorByPk(pk_user, "subscriptions", "fk_user");
                if (c.moveToFirst()) {
                    setSubscription(db.getInteger(c, "pk_subscription"));
                }
            }
        }
        c.close();
    }

    public int getDecimal_number() {
        return decimal_number;
    }

    /**
     * Returns the same decimal_number field as getDecimal_number.
     */
    public int getDecimals() {
        return decimal_number;
    }

    public String getEmail() {
        return email;
    }

    public int getFinish() {
        return finish;
    }

    public int getFkSubscription() {
        return fk_subscription;
    }

    public int getFkUser() {
        return fk_user;
    }

    /**
     * Returns the decimal_format code, not a date or time format.
     */
    public int getFormat() {
        return decimal_format;
    }

    public int getOwner() {
        return owner;
    }

    public int getPkSubUser() {
        return pk_sub_user;
    }

    public int getPkUser() {
        return pk_user;
    }

    public int getShowIsoCode() {
        return show_iso_code;
    }

    public int getShowSymbol() {
        return show_symbol;
    }

    public int getSymbolSide() {
        return symbol_side;
    }

    /**
     * True when either id is positive. The constructor and ValidationGetPk use it to tell a
     * signed-in main user or sub-user from a guest.
     */
    public boolean isLogged() {
        return getPkUser() > 0 || getPkSubUser() > 0;
    }

    /**
     * Only an owner value of exactly 1 counts; 0 or any other number means not the owner.
     */
    public boolean isOwner() {
        return getOwner() == 1;
    }

    /**
     * Writes only under date_format_num and leaves the label string under date_format unchanged.
     */
    public void setDateFormat(int date_format) {
        preferences.edit().putInt("date_format_num", date_format).apply();
        this.date_format = date_format;
    }

    public void setDecimal(int decimal_format) {
        this.decimal_format = decimal_format;
        preferences.edit().putInt("decimal_format", decimal_format).apply();
    }

    public void setDecimalNumber(int decimal_number) {
        this.decimal_number = decimal_number;
        preferences.edit().putInt("decimal_number", decimal_number).apply();
    }

    /**
     * The identity setters change only the in-memory field and persist nothing, so a new Utilities
     * instance reloads these values from SharedPreferences.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setFkUser(int fk_user) {
        this.fk_user = fk_user;
    }

    /**
     * Private, so owner is set only by the constructor, from the stored owner preference.
     */
    private void setOwner(int owner) {
        this.owner = owner;
    }

    public void setPkSubUser(int pk_sub_user) {
        this.pk_sub_user = pk_sub_user;
    }

    public void setPkUser(int pk_user) {
        this.pk_user = pk_user;
    }

    public void setShowIsoCode(int show_iso_code) {
        this.show_iso_code = show_iso_code;
        preferences.edit().putInt("show_iso_code", show_iso_code).apply();
    }

    public void setShowSymbol(int show_symbol) {
        this.show_symbol = show_symbol;
        preferences.edit().putInt("show_symbol", show_symbol).apply();
    }

    /**
     * Private and called only from the constructor.
     */
    private void setShowDecimal(int show_decimal) {
        this.show_decimal = show_decimal;
        preferences.edit().putInt("show_decimal", show_decimal).apply();
    }

    /**
     * Stores a pk_subscription value, which is read back through getFkSubscription.
     */
    public void setSubscription(int subscription) {
        this.fk_subscription = subscription;
    }

    public void setSymbolSide(int symbol_side) {
        this.symbol_side = symbol_side;
        preferences.edit().putInt("symbol_side", symbol_side).apply();
    }

    /**
     * Like setDateFormat, this writes only the numeric *_num key and leaves the time label string
     * untouched.
     */
    public void setTimeFormat(int time_format) {
        preferences.edit().putInt("time_format_num", time_format).apply();
        this.time_format = time_format;
    }

}
