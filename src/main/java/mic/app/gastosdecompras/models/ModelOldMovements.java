/*
 * Holds one movement read from the old_movements table, set once by the constructor and then read
 * through getters. The project and category are text fields here, where ModelMovementsInfo carries
 * integer keys for them, and amount is the only numeric value.
 */
package mic.app.gastosdecompras.models;

/**
 * A row of the older layout's movements table (old_movements).
 */
public class ModelOldMovements {

    private final String project;
    private final String category;
    private final double amount;
    private final String sign;
    private final String detail;
    private final String date_idx;
    private final String date;
    private final String hour;
    private final String day;
    private final String week;
    private final String fortnight;
    private final String month;
    private final String year;

    /**
     * Twelve of the thirteen parameters are strings and amount, the third, is the only double, so
     * swapping two string arguments (date and hour, or week and fortnight) still compiles; keep
     * the order date_idx, date, hour, day, week, fortnight, month, year.
     */
    public ModelOldMovements(String project, String category, double amount, String sign, String detail, String date_idx,
                             String date, String hour, String day, String week, String fortnight, String month, String year) {
        this.project = project;
        this.category = category;
        this.amount = amount;
        this.sign = sign;
        this.detail = detail;
        this.date_idx = date_idx;
        this.date = date;
        this.hour = hour;
        this.day = day;
        this.week = week;
        this.fortnight = fortnight;
        this.month = month;
        this.year = year;
    }

    public String getProject() {
        return project;
    }

    public String getCategory() {
        return category;
    }

    public double getAmount() {
        return amount;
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

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public String getDay() {
        return day;
    }

    public String getWeek() {
        return week;
    }

    public String getFortnight() {
        return fortnight;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }
}
