/*
 * Exercises sharing from the list and report screens end to end. Records are added through the UI,
 * the share format is set in preferences, the share dialog is confirmed, and the written file is
 * read back. XLS files are parsed with jxl, and their data starts at row index 5; CSV files are
 * read as UTF-8 lines. The is_pro preference decides whether the file reaches the documents folder
 * or stays only in the temporary folder, with a plan message shown.
 */
package mic.app.gastosdecompras.files;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.addRecord;
import static mic.app.gastosdecompras.MainScreens.click;
import static mic.app.gastosdecompras.MainScreens.dialog;
import static mic.app.gastosdecompras.MainScreens.root;
import static mic.app.gastosdecompras.MainScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdecompras.MainScreens;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.utils.Currency;

/** The list and the report shared from their screens as XLS and CSV, saved to documents. */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {

    private ActivityMain activity;
    private SharedPreferences preferences;

    /**
     * Starts the main screen and adds one income of 1500 and two Food expenses of 120.5 and 30, so
     * the expenses total 150.5.
     */
    private void startWithRecords(boolean plan) {
        activity = MainScreens.start();
        preferences = prefs();
        // the plan, set by the test: without it the file is made but not sent
        preferences.edit().putBoolean("is_pro", plan).commit();
        addRecord(activity, R.id.buttonAddIncome, "1500", "Salary", "pay");
        addRecord(activity, R.id.buttonAddExpense, "120.5", "Food", "bread");
        addRecord(activity, R.id.buttonAddExpense, "30", "Food", "milk");
    }

    /** Presses the screen's share button, then OK on the share dialog; returns the file's name. */
    private String share(String format) {
        // Set before the click, so the share that the button starts uses this format.
        preferences.edit().putString("share_format", format).commit();
        click(activity, R.id.buttonShare);
        // The file name is read from the dialog before OK is pressed.
        String name = text(root(dialog()), R.id.textFileName);
        click(root(dialog()), R.id.buttonOk);
        return name;
    }

    /**
     * Fails with the file's name as the message when no such file was written to documents.
     */
    private File document(String name) {
        File file = new File(new FileManager(activity).getDocumentsFolder(), name);
        assertTrue(name, file.exists());
        return file;
    }

    @Test
    public void listExportedToXlsAndCsv() throws Exception {
        startWithRecords(true);
        click(activity, R.id.buttonList);

        Workbook workbook = Workbook.getWorkbook(document(share("XLS")));
        Sheet sheet = workbook.getSheet(0);
        // Five rows come before the data, followed by one row for each of the three records.
        assertEquals(5 + 3, sheet.getRows());
        double income = 0, expense = 0;
        List<String> rows = new ArrayList<>();
        for (int row = 5; row < sheet.getRows(); row++) {
            // Column 5 holds the income, column 6 the expense, column 4 the category and column 7
            // the detail.
            income += ((NumberCell) sheet.getCell(5, row)).getValue();
            expense += ((NumberCell) sheet.getCell(6, row)).getValue();
            rows.add(sheet.getCell(4, row).getContents() + "/" + sheet.getCell(7, row).getContents());
        }
        workbook.close();
        assertEquals(1500, income, 0.001);
        assertEquals(150.5, expense, 0.001);
        // Sorting lets the check ignore the order of rows in the sheet.
        Collections.sort(rows);
        assertEquals("[Food/bread, Food/milk, Salary/pay]", rows.toString());

        List<String> lines = Files.readAllLines(document(share("CSV")).toPath(), StandardCharsets.UTF_8);
        // Three lines come before the records, followed by one line per record.
        assertEquals(3 + 3, lines.size());
        // The pay line ends with the quoted project, category, formatted income, empty expense and
        // detail, followed by a trailing comma. endsWith skips whatever columns come before the
        // project.
        String pay = "\"" + new DatabaseV2(activity).getSelectedProjectName() + "\",\"Salary\",\""
                + new Currency(activity).format(1500) + "\",\"\",\"pay\",";
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.endsWith(pay)));
    }

    @Test
    public void reportExportedToXlsWithCategoryTotals() throws Exception {
        startWithRecords(true);
        click(activity, R.id.buttonReports);

        Workbook workbook = Workbook.getWorkbook(document(share("XLS")));
        Sheet sheet = workbook.getSheet(0);
        // Five rows come before the data, and there is one data row for the only expense category.
        assertEquals(5 + 1, sheet.getRows());
        // The category label carries its record count in parentheses: Food had two expenses, 120.5
        // + 30 = 150.5.
        assertEquals("Food (2)", sheet.getCell(1, 5).getContents());
        assertEquals(150.5, ((NumberCell) sheet.getCell(2, 5)).getValue(), 0.001);
        workbook.close();
    }

    @Test
    public void withoutPlanTheFileIsMadeButNotSent() {
        startWithRecords(false);
        click(activity, R.id.buttonList);
        String name = share("XLS");
        // Without the plan, the file still exists in the temporary folder, while documents stays
        // empty and the dialog shows the plan message.
        assertTrue(new File(new FileManager(activity).getTemporaryFolder(), name).exists());
        assertEquals(0, new FileManager(activity).getDocumentsFolder().list().length);
        assertEquals(activity.getString(R.string.dialog_message_plan), text(root(dialog()), R.id.textBody));
    }
}
