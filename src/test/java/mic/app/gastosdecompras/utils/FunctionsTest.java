/*
 * Pins down the time, date and plan helpers of Functions under Robolectric. setUp takes the
 * SharedPreferences from Functions itself, so writing time_format_num, date_format_num or is_pro
 * there changes what later calls return. Each value is committed before the calls that depend on
 * it. The tests cover 12-hour and 24-hour time strings, the sortable date index, fortnight, week,
 * day, month and year numbers, three display orders for dates, and the plan flag.
 */
package mic.app.gastosdecompras.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    private Functions functions;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        functions = new Functions(RuntimeEnvironment.getApplication());
        preferences = functions.getSharedPreferences();
    }

    @Test
    public void timeInBothHourFormsParsedByPosition() {
        // Format 1 is the 12-hour form: a two-digit hour, the minutes and am or pm.
        preferences.edit().putInt("time_format_num", 1).commit();
        assertEquals("09:05 pm", functions.getTime(21, 5, functions.getAmPm(21)));
        // The third argument chooses am or pm. Hour 0 prints as 12, giving "12:00 pm" with 1 and
        // "12:15 am" with 0.
        assertEquals("12:00 pm", functions.getTime(0, 0, 1));
        assertEquals("12:15 am", functions.getTime(0, 15, 0));
        // A stored 24-hour time converts as well: "15:45 hrs" shows as "03:45 pm".
        assertEquals("03:45 pm", functions.getTimeToDisplay("15:45 hrs"));
        // The current time in this form is expected to be eight characters, as in "09:05 pm".
        assertEquals(8, functions.getTime().length());

        preferences.edit().putInt("time_format_num", 2).commit();
        assertTrue(functions.is24HoursMode());
        // In 24-hour mode, an am/pm value of 1 adds 12, so 9 with 1 gives "21:05 hrs".
        assertEquals("21:05 hrs", functions.getTime(9, 5, 1));
        // Midnight in 12-hour form converts to hour 00: "12:15 am" becomes "00:15 hrs".
        assertEquals("00:15 hrs", functions.getTimeToDisplay("12:15 am"));
        // The seven-character "9:30 am" goes through lengthTime7 before conversion and ends as
        // "09:30 hrs".
        assertEquals("09:30 hrs", functions.getTimeToDisplay(functions.lengthTime7("9:30 am")));
        // Hours and minutes are read by position with no am/pm conversion, so "12:15 am" gives 12,
        // not 0.
        assertEquals(12, functions.getHours("12:15 am"));
        assertEquals(15, functions.getMinutes("12:15 am"));
    }

    @Test
    public void dateIdxSortsByDateThenTimeWhateverTheHourForm() {
        // The indexes are compared as plain strings. The same moment in both hour forms must give
        // the same index, as "08:10 pm" and "20:10 hrs" do.
        String morning = functions.getDateIdx("2024-03-02", "11:59 am");
        String evening = functions.getDateIdx("2024-03-02", "20:10 hrs");
        String night = functions.getDateIdx("2024-03-02", "10:30 pm");
        // "12:01 am" on the next day must sort after "10:30 pm" on the day before.
        String nextDay = functions.getDateIdx("2024-03-03", "12:01 am");
        assertTrue(morning.compareTo(evening) < 0);
        assertTrue(evening.compareTo(night) < 0);
        assertTrue(night.compareTo(nextDay) < 0);
        assertEquals(functions.getDateIdx("2024-03-02", "08:10 pm"), evening);
    }

    @Test
    public void dayWeekFortnightMonthYearAndDisplay() {
        // Day 15 is the last day of the first fortnight, and day 16 starts the second.
        assertEquals(1, functions.getBiWeekInteger("2024-02-15"));
        assertEquals(2, functions.getBiWeekInteger("2024-02-16"));
        assertEquals(1, functions.getWeekNumber("2024-01-01"));
        // Sunday 3 January 2021 still counts as week 53 of 2020, and weeks turn from 10 to 11 on
        // Monday 11 March 2024, as ISO 8601 numbers them.
        assertEquals(53, functions.getWeekNumber("2021-01-03"));
        assertEquals(10, functions.getWeekNumber("2024-03-10"));
        assertEquals(11, functions.getWeekNumber("2024-03-11"));
        assertEquals(29, functions.getDayInteger("2024-02-29"));
        assertEquals(2, functions.getMonthInteger("2024-02-29"));
        assertEquals(2024, functions.getYearInteger("2024-02-29"));

        // Values 1, 2 and 3 give day/month/year, month/day/year and year/month/day, each separated
        // by slashes.
        preferences.edit().putInt("date_format_num", 1).commit();
        assertEquals("29/02/2024", functions.getDateToDisplay("2024-02-29"));
        preferences.edit().putInt("date_format_num", 2).commit();
        assertEquals("02/29/2024", functions.getDateToDisplay("2024-02-29"));
        preferences.edit().putInt("date_format_num", 3).commit();
        assertEquals("2024/02/29", functions.getDateToDisplay("2024-02-29"));
    }

    @Test
    public void noPlanWithoutLicenceOrPaidSubscription() {
        // With no is_pro stored there is no plan; storing is_pro as true is enough for one.
        assertTrue(!functions.hasPlan());
        preferences.edit().putBoolean("is_pro", true).commit();
        assertTrue(functions.hasPlan());
    }
}
