package mic.app.gastosdecompras.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One exported row. A list row (FileShare) has number, date, time, project, category, detail and
 * the amount as income or expense; a report row (FragmentReports) has number, concept and amount.
 * Date and time are kept as stored (yyyy-MM-dd, "hh:mm am|pm" or "HH:mm hrs") and given to the
 * XLS writer as java.util.Date.
 */
public class ModelExport {

    private final int period;
    private String date = "";
    private String time = "";
    private String project = "";
    private String category = "";
    private String detail = "";
    private double income;
    private double expense;
    private String concept = "";
    private double amount;

    public ModelExport(int period, String date, String time, String project, String category, String detail, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.project = project;
        this.category = category;
        this.detail = detail;
        this.income = income;
        this.expense = expense;
    }

    public ModelExport(int period, String concept, double amount) {
        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    public int getPeriod() {
        return period;
    }

    public Date getDate() {
        return parse("yyyy-MM-dd", date);
    }

    public Date getTime() {
        String value = time.trim().toLowerCase(Locale.US);
        if (value.endsWith("am") || value.endsWith("pm"))
            return parse("hh:mm a", value);
        return parse("HH:mm", value.replace("hrs", "").trim());
    }

    public String getProject() {
        return project;
    }

    public String getCategory() {
        return category;
    }

    public String getDetail() {
        return detail;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public String getConcept() {
        return concept;
    }

    public double getAmount() {
        return amount;
    }

    private static Date parse(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
