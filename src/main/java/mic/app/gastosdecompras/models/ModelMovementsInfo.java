/*
 * Carries one movement with its date split into several text fields (date, date_idx, day, week,
 * fortnight, month, year) plus category key, sign, detail and amount. Every public constructor
 * ends in the private one, which sets those twelve always-present fields, and then adds its own
 * extras: names, project key, user keys or the movement key. A field that the chosen constructor
 * does not set keeps its default, 0 for the ints and an empty string for project_name and
 * category_name.
 */
package mic.app.gastosdecompras.models;

/**
 * A movements row as sent to the server (upload and server backup). The time is sent as "hour".
 */
public class ModelMovementsInfo {

    /**
     * These four are not final because the public constructors set them only after the private
     * constructor has run; each one left out stays 0.
     */
    private int pk_movement;
    private int fk_user;
    private int sub_user;
    private int fk_project;
    private String project_name = "";
    private String category_name = "";
    private final String hour;
    private final String week;
    private final int fk_category;
    private final String sign;
    private final String detail;
    private final String date_idx;
    private final String month;
    private final String fortnight;
    private final String date;
    private final String day;
    private final String year;
    private final double amount;

    /**
     * Being private, it is reached only through this(...) from the public constructors below.
     */
    private ModelMovementsInfo(String hour, String week, int fk_category, String sign, String detail, String date_idx,
                               String month, String fortnight, String date, String day, String year, double amount) {
        this.hour = hour;
        this.week = week;
        this.fk_category = fk_category;
        this.sign = sign;
        this.detail = detail;
        this.date_idx = date_idx;
        this.month = month;
        this.fortnight = fortnight;
        this.date = date;
        this.day = day;
        this.year = year;
        this.amount = amount;
    }

    /**
     * The form with names: category_name and project_name are set next to their keys, while
     * pk_movement, fk_user and sub_user stay 0.
     */
    public ModelMovementsInfo(String hour, String week, int fk_category, String category_name, int fk_project, String project_name,
                              String sign, String detail, String date_idx, String month, String fortnight, String date,
                              String day, String year, double amount) {
        this(hour, week, fk_category, sign, detail, date_idx, month, fortnight, date, day, year, amount);
        this.category_name = category_name;
        this.fk_project = fk_project;
        this.project_name = project_name;
    }

    /**
     * Goes through the fourteen-argument constructor below for fk_project and fk_user, then adds
     * sub_user. fk_user and sub_user come after year and just before amount: the tail ..., year,
     * 7, 3, 12.5 gives fk_user 7, sub_user 3 and amount 12.5, while pk_movement stays 0 and both
     * names stay empty.
     */
    public ModelMovementsInfo(String hour, String week, int fk_category, int fk_project, String sign, String detail,
                              String date_idx, String month, String fortnight, String date, String day, String year,
                              int fk_user, int sub_user, double amount) {
        this(hour, week, fk_category, fk_project, sign, detail, date_idx, month, fortnight, date, day, year, fk_user, amount);
        this.sub_user = sub_user;
    }

    public ModelMovementsInfo(String hour, String week, int fk_category, int fk_project, String sign, String detail,
                              String date_idx, String month, String fortnight, String date, String day, String year,
                              int fk_user, double amount) {
        this(hour, week, fk_category, sign, detail, date_idx, month, fortnight, date, day, year, amount);
        this.fk_project = fk_project;
        this.fk_user = fk_user;
    }

    /**
     * The form with the movement key: pk_movement is set, but fk_project, fk_user and sub_user
     * stay 0 and both names stay empty.
     */
    public ModelMovementsInfo(int pk_movement, String hour, String week, int fk_category, String sign, String detail,
                              String date_idx, String month, String fortnight, String date, String day, String year,
                              double amount) {
        this(hour, week, fk_category, sign, detail, date_idx, month, fortnight, date, day, year, amount);
        this.pk_movement = pk_movement;
    }

    public int getPk_movement() {
        return pk_movement;
    }

    public int getFk_user() {
        return fk_user;
    }

    public int getSub_user() {
        return sub_user;
    }

    public int getFk_project() {
        return fk_project;
    }

    /**
     * Returns an empty string, not null, unless the object came from the constructor that takes
     * the names; the same holds for getCategory_name.
     */
    public String getProject_name() {
        return project_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getHour() {
        return hour;
    }

    public String getWeek() {
        return week;
    }

    public int getFk_category() {
        return fk_category;
    }

    public String getSign() {
        return sign;
    }

    public String getDetail() {
        return detail;
    }

    public String getDate_idx() {
        return date_idx;
    }

    public String getMonth() {
        return month;
    }

    public String getFortnight() {
        return fortnight;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getYear() {
        return year;
    }

    public double getAmount() {
        return amount;
    }
}
