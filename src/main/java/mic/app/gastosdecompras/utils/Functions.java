package mic.app.gastosdecompras.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;

/**
 * Small helpers shared by every screen: dates and times, numbers, toasts, strings and the
 * "store_values" preferences.
 * <p>
 * Stored forms: a date is "yyyy-MM-dd"; a time is "hh:mm am" / "hh:mm pm" (12-hour) or
 * "HH:mm hrs" (24-hour), by the preference time_format_num (2 = 24-hour). The callers read the
 * time by position: hour at 0-1, minute at 3-4, am/pm at 6-7.
 * <p>
 * The constructor builds no DatabaseV2 or Utilities: DatabaseV2 builds a Functions.
 */
public class Functions {

    private final Context context;
    private final SharedPreferences preferences;

    public Functions(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getstr(int resource) {
        return context.getString(resource);
    }

    public void toast(int resource) {
        Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
    }

    // DATES

    /** Today as "yyyy-MM-dd". */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public int getYearInteger(String date) {
        return strToInt(part(date, 0, 4));
    }

    public int getMonthInteger(String date) {
        return strToInt(part(date, 5, 7));
    }

    public int getDayInteger(String date) {
        return strToInt(part(date, 8, 10));
    }

    /** Week of the year (ISO-8601: weeks start on Monday, week 1 holds the first Thursday). */
    public int getWeekNumber(String date) {
        Calendar calendar = getCalendar(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /** Fortnight of the month: 1 for days 1 to 15, 2 from the 16th on. */
    public int getBiWeekInteger(String date) {
        return getDayInteger(date) <= 15 ? 1 : 2;
    }

    /**
     * Sortable key of a movement, "yyyyMMddHHmm" from its stored date and time (the hour in
     * 24-hour form whatever the stored form). The same date and time always give the same key.
     */
    public String getDateIdx(String date, String time) {
        return part(date, 0, 4) + part(date, 5, 7) + part(date, 8, 10)
                + doubleDigit(getHours24(time)) + doubleDigit(getMinutes(time));
    }

    /** A stored date shown by date_format_num: 2 mm/dd/yyyy, 3 yyyy/mm/dd, else dd/mm/yyyy. */
    public String getDateToDisplay(String date) {
        if (date == null || date.length() < 10)
            return date;
        String year = date.substring(0, 4);
        String month = date.substring(5, 7);
        String day = date.substring(8, 10);
        switch (preferences.getInt("date_format_num", 0)) {
            case 2:
                return month + "/" + day + "/" + year;
            case 3:
                return year + "/" + month + "/" + day;
            default:
                return day + "/" + month + "/" + year;
        }
    }

    /** A stored date as the long text of the device's language, e.g. "January 15, 2024". */
    public String getCompleteDate(String date) {
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(getCalendar(date).getTime());
    }

    // TIMES

    public boolean is24HoursMode() {
        return preferences.getInt("time_format_num", 0) == 2;
    }

    /** 0 (AM) before noon, 1 (PM) from 12:00 on. */
    public int getAmPm(int hour) {
        return hour < 12 ? 0 : 1;
    }

    /** Now, in the stored form. */
    public String getTime() {
        Calendar calendar = Calendar.getInstance();
        return getTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
    }

    /**
     * The stored form of a time. The hour may be 0-23 or 0-11 with amPm (0 AM, 1 PM); both give
     * the same time.
     */
    public String getTime(int hour, int minute, int amPm) {
        int hour24 = hour % 12 + (amPm == 1 ? 12 : 0);
        if (is24HoursMode())
            return doubleDigit(hour24) + ":" + doubleDigit(minute) + " hrs";
        int hour12 = hour24 % 12 == 0 ? 12 : hour24 % 12;
        return doubleDigit(hour12) + ":" + doubleDigit(minute) + (hour24 < 12 ? " am" : " pm");
    }

    /** A stored time (either form) shown in the form time_format_num asks for. */
    public String getTimeToDisplay(String time) {
        if (time == null || time.length() < 5)
            return time;
        int hour24 = getHours24(time);
        return getTime(hour24, getMinutes(time), getAmPm(hour24));
    }

    /** Older records keep the 12-hour time without its leading zero ("3:45 pm"): pad it. */
    public String lengthTime7(String time) {
        if (time != null && time.length() == 7)
            return "0" + time;
        return time;
    }

    /** The hour as written in the stored time (characters 0-1). */
    public int getHours(String time) {
        return strToInt(part(time, 0, 2));
    }

    /** The minute of a stored time (characters 3-4). */
    public int getMinutes(String time) {
        return strToInt(part(time, 3, 5));
    }

    private int getHours24(String time) {
        time = lengthTime7(time);
        int hour = getHours(time);
        if (time != null && (time.endsWith("am") || time.endsWith("pm")))
            return hour % 12 + (time.endsWith("pm") ? 12 : 0);
        return hour;
    }

    public String doubleDigit(int number) {
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }

    // NUMBERS

    public double strToDouble(String text) {
        try {
            return Double.parseDouble(text.trim().replace(",", "."));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public int strToInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Typed amount text with a comma or a point as decimal mark, rounded to the user's number of
     * decimals (preference decimal_number). Text that is not a number comes back as it is.
     */
    public String roundString(String text) {
        String value = text.trim().replace(",", ".");
        try {
            return new BigDecimal(value).setScale(getDecimals(), RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** An amount as plain text for an edit field, rounded to the user's number of decimals. */
    public String roundDouble(double amount) {
        return BigDecimal.valueOf(amount).setScale(getDecimals(), RoundingMode.HALF_UP).toPlainString();
    }

    /** An amount as sent to the server: point as decimal mark, no grouping, two decimals at least. */
    public String decimalFormat(double amount) {
        return new DecimalFormat("0.00####", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    private int getDecimals() {
        return preferences.getInt("decimal_number", 2);
    }

    // PLAN

    /** The pro licence bought (is_pro) or a subscription that is paid. */
    public boolean hasPlan() {
        return preferences.getBoolean("is_pro", false) || isSubscriptionPaid();
    }

    /** The current subscription row exists and is not finished. */
    public boolean isSubscriptionPaid() {
        return !new DatabaseV2(context).finishSubscription();
    }

    // DEVICE

    public boolean isTabletLandscape() {
        return context.getResources().getBoolean(R.bool.isTablet)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The store path of this app, after "market://" or "http://play.google.com/store/apps/". */
    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    }

    /** A column title of an exported file: the label text without a trailing colon. */
    public String getHeader(int resource) {
        String header = getstr(resource).trim();
        if (header.endsWith(":"))
            header = header.substring(0, header.length() - 1).trim();
        return header;
    }

    private Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            calendar.setTimeInMillis(0);
        }
        return calendar;
    }

    private static String part(String text, int start, int end) {
        if (text == null || text.length() < end)
            return "";
        return text.substring(start, end);
    }
}
