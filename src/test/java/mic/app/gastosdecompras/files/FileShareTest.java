package mic.app.gastosdecompras.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.models.ModelExport;
import mic.app.gastosdecompras.utils.Currency;

/** A list and a report exported to XLS and CSV and saved to the documents folder. */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {

    private Activity activity;
    private DatabaseV2 db;
    private String salary, food;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the plan, set by the test: without it the file is made but not sent
        activity.getSharedPreferences("store_values", 0).edit().putBoolean("is_pro", true).commit();
        db = new DatabaseV2(activity);
        db.insertDefault();
        salary = activity.getResources().getStringArray(R.array.categories_income)[0];
        food = activity.getResources().getStringArray(R.array.categories_expense)[0];
        int project = db.getSelectedProjectPk();
        db.insertMovement(1500, "+", "pay", "2024-05-01", "09:00 am", db.getCategoryPk(salary, "+"), project, 0, 0);
        db.insertMovement(120.5, "-", "bread", "2024-05-02", "10:00 am", db.getCategoryPk(food, "-"), project, 0, 0);
        db.insertMovement(30, "-", "milk", "2024-05-03", "11:00 am", db.getCategoryPk(food, "-"), project, 0, 0);
    }

    /** Presses OK on the share dialog and returns the file saved to documents. */
    private File share() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = ((TextView) dialog.findViewById(R.id.textFileName)).getText().toString();
        dialog.findViewById(R.id.buttonOk).performClick();
        File file = new File(new FileManager(activity).getDocumentsFolder(), name);
        assertTrue(name, file.exists());
        return file;
    }

    private void exportList(String format) {
        activity.getSharedPreferences("store_values", 0).edit().putString("share_format", format).commit();
        new FileShare(activity).setFileExcelFromList(db.getCursorMovementsByProject(db.getSelectedProjectPk(), "+-"));
    }

    @Test
    public void listExportedToXlsAndCsv() throws Exception {
        exportList("XLS");
        Workbook workbook = Workbook.getWorkbook(share());
        Sheet sheet = workbook.getSheet(0);
        assertEquals(5 + 3, sheet.getRows());
        double income = 0, expense = 0;
        StringBuilder details = new StringBuilder();
        for (int row = 5; row < sheet.getRows(); row++) {
            income += ((NumberCell) sheet.getCell(5, row)).getValue();
            expense += ((NumberCell) sheet.getCell(6, row)).getValue();
            details.append(sheet.getCell(4, row).getContents()).append('/').append(sheet.getCell(7, row).getContents()).append(';');
        }
        workbook.close();
        assertEquals(1500, income, 0.001);
        assertEquals(150.5, expense, 0.001);
        assertEquals(food + "/milk;" + food + "/bread;" + salary + "/pay;", details.toString());

        exportList("CSV");
        List<String> lines = Files.readAllLines(share().toPath(), StandardCharsets.UTF_8);
        assertEquals(3 + 3, lines.size());
        String pay = "\"3\",\"2024-05-01\",\"09:00 am\",\"" + db.getSelectedProjectName() + "\",\"" + salary + "\",\""
                + new Currency(activity).format(1500) + "\",\"\",\"pay\",";
        assertEquals(pay, lines.get(5));
    }

    @Test
    public void reportExportedToXlsWithCategoryTotals() throws Exception {
        // the report rows as FragmentReports.exportList builds them from getListReport
        List<ModelExport> export = new ArrayList<>();
        List<String[]> csv = new ArrayList<>();
        for (ModelCategory category : db.getListReport(db.getSelectedProjectPk(), "-")) {
            String name = category.getCategory() + " (" + category.getCounter() + ")";
            export.add(new ModelExport(export.size() + 1, name, category.getAmount()));
            csv.add(new String[]{String.valueOf(csv.size() + 1), name, String.valueOf(category.getAmount())});
        }
        new FileShare(activity).setFileExcelFromReport("Report", csv, export);
        Workbook workbook = Workbook.getWorkbook(share());
        Sheet sheet = workbook.getSheet(0);
        assertEquals(6, sheet.getRows());
        assertEquals(food + " (2)", sheet.getCell(1, 5).getContents());
        assertEquals(150.5, ((NumberCell) sheet.getCell(2, 5)).getValue(), 0.001);
        workbook.close();
    }

    @Test
    public void withoutPlanTheFileIsMadeButNotSent() {
        activity.getSharedPreferences("store_values", 0).edit().putBoolean("is_pro", false).commit();
        exportList("XLS");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = ((TextView) dialog.findViewById(R.id.textFileName)).getText().toString();
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(new File(new FileManager(activity).getTemporaryFolder(), name).exists());
        assertEquals(0, new FileManager(activity).getDocumentsFolder().list().length);
        assertEquals(activity.getString(R.string.dialog_message_plan),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textBody)).getText().toString());
    }
}
