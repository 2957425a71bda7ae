/*
 * Builds an Excel workbook with one sheet from a list of export rows, using the JXL library.
 * create() sets the workbook locale, then writes a fixed header block: the title on row 0, the
 * selected project name on row 1, the subtitle or today's date on row 2, and the column headers on
 * row 4. It then writes one data row per item from row 5 down, choosing the columns by report
 * type. Rows 0 to 2 are merged across as many columns as there are headers, so the header list
 * also sets the width of the block. The header writers report write errors to Crashlytics and
 * carry on, while create() tells the caller about a failure through a dialog and a false result.
 */
package mic.app.gastosdecompras.files;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.models.ModelExport;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;

public class FileXLS {
    private static final String TAG = "FILE_XLS";
    /**
     * Report type codes that create() accepts. With any other value the header block is still
     * written and the loop still runs, but no data cells are added.
     */
    private static final int MOVEMENT_LIST = 0;
    private static final int REPORT_BY_CATEGORY = 1;

    private final Context context;
    private final String title;
    /**
     * Starts empty. writeCurrentDate fills it with today's full date the first time it finds it
     * empty, and the field keeps that text for any later call.
     */
    private String subtitle;
    private final List<ModelExport> listExport;
    private final CustomDialog customDialog;
    private final Functions functions;
    private final List<String> listHeaders;

    /**
     * The raw lists are stored by reference, not copied, so caller changes made before create()
     * runs appear in the file. Their elements are read later as ModelExport rows and String
     * headers.
     */
    @SuppressWarnings("rawtypes")
    public FileXLS(Context ctx, String title, List listExport, List listHeaders) {
        this.context = ctx;
        this.title = title;
        this.subtitle = "";
        this.listExport = listExport;
        this.listHeaders = listHeaders;
        this.customDialog = new CustomDialog(ctx);
        this.functions = new Functions(ctx);
    }

    /**
     * Returns a bordered Arial 10 cell format for a type key. "text" and any unknown key keep the
     * plain font format, while "date", "time", "number" and "money" replace it with a format built
     * from a display pattern. Setting the font after that swap gives the numeric formats Arial 10
     * as well. For example, "money" uses pattern 0.00, so 12.5 shows as 12.50. If a setter throws,
     * the format is returned as far as it got.
     */
    private WritableCellFormat getCellFormat(String type) {
        WritableCellFormat format;
        WritableFont arial10 = new WritableFont(WritableFont.ARIAL, 10);

        format = new WritableCellFormat(arial10);
        try {
            if (type.equals("date"))
                format = new WritableCellFormat(DateFormats.FORMAT1);
            if (type.equals("time"))
                format = new WritableCellFormat(DateFormats.FORMAT7);
            if (type.equals("number"))
                format = new WritableCellFormat(NumberFormats.FLOAT);
            if (type.equals("money"))
                format = new WritableCellFormat(new NumberFormat("0.00"));

            format.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
            format.setFont(arial10);
        } catch (WriteException we) {
            FirebaseCrashlytics.getInstance().recordException(we);
            Log.e(TAG, "Error: " + we.getMessage());
        }
        return format;
    }

    /**
     * Country code of the current mobile network, used only to build the workbook locale.
     */
    private String getIsoCode() {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Row 1 holds the name of the project selected in the database, centred across columns 0 to
     * header count minus 1. With 8 headers, the merge spans columns 0 to 7.
     */
    private void writeCurrentAccount(WritableSheet tabla) {
        WritableFont formatoTitulo = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat format;

        format = new WritableCellFormat(formatoTitulo);
        try {
            DatabaseV2 database = new DatabaseV2(context);
            String currentAccount = database.getSelectedProjectName();

            format.setAlignment(Alignment.CENTRE);
            tabla.mergeCells(0, 1, (listHeaders.size() - 1), 1);
            tabla.addCell(new Label(0, 1, currentAccount, format));
        } catch (WriteException we) {
            FirebaseCrashlytics.getInstance().recordException(we);
            Log.e(TAG, "Error: " + we.getMessage());
        }
    }

    /**
     * Row 2 holds the subtitle, centred and merged the same way as rows 0 and 1.
     */
    private void writeCurrentDate(WritableSheet tabla) {
        WritableFont formatoTitulo = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat format;

        format = new WritableCellFormat(formatoTitulo);
        try {
            if (subtitle.equals("")) subtitle = functions.getCompleteDate(functions.getDate());

            format.setAlignment(Alignment.CENTRE);
            tabla.mergeCells(0, 2, (listHeaders.size() - 1), 2);
            tabla.addCell(new Label(0, 2, subtitle, format));
        } catch (WriteException we) {
            FirebaseCrashlytics.getInstance().recordException(we);
            Log.e(TAG, "Error: " + we.getMessage());
        }
    }

    /**
     * Row 4, after an empty row 3, holds one bold centred cell per header on a light green fill,
     * with header i in column i.
     */
    private void writeHeaders(WritableSheet tabla) {
        WritableFont tahomaBold11 = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD);
        WritableCellFormat format;

        format = new WritableCellFormat(tahomaBold11);
        try {
            format.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            format.setAlignment(Alignment.CENTRE);
            format.setBackground(Colour.LIGHT_GREEN);

            for (int i = 0; i < listHeaders.size(); i++)
                tabla.addCell(new Label(i, 4, listHeaders.get(i), format));
        } catch (WriteException we) {
            FirebaseCrashlytics.getInstance().recordException(we);
            Log.e(TAG, "Error: " + we.getMessage());
        }
    }

    /**
     * Row 0 holds the title in 14 point bold, merged over the header columns.
     */
    private void writeTitle(WritableSheet tabla) {
        WritableFont formatoTitulo = new WritableFont(WritableFont.TAHOMA, 14, WritableFont.BOLD);
        WritableCellFormat format;

        format = new WritableCellFormat(formatoTitulo);
        try {
            format.setAlignment(Alignment.CENTRE);
            tabla.mergeCells(0, 0, (listHeaders.size() - 1), 0);
            tabla.addCell(new Label(0, 0, title, format));
        } catch (WriteException we) {
            FirebaseCrashlytics.getInstance().recordException(we);
            Log.e(TAG, "Error: " + we.getMessage());
        }
    }

    /**
     * Writes the whole sheet, closes the file and returns true. On an IO, write, index or memory
     * failure it records the error, shows an attention dialog with the error text, logs it and
     * returns false. Other exceptions reach the caller.
     */
    public boolean create(File file, int reportType) {
        try {
            WorkbookSettings wbSettings = new WorkbookSettings();
            // The device language with the network country code.
            wbSettings.setLocale(new Locale(Locale.getDefault().getLanguage(), getIsoCode()));

            WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

            // The sheet is named after the report title. Gridlines are hidden, so only the cell
            // borders from getCellFormat show.
            WritableSheet tabla = workbook.createSheet(title, 0);
            SheetSettings settings = tabla.getSettings();
            settings.setShowGridLines(false);
            settings.setDefaultColumnWidth(12);

            WritableCellFormat formatTextCenter;
            WritableCellFormat formatText;
            WritableCellFormat formatMoney;
            WritableCellFormat formatDate;
            WritableCellFormat formatTime;

            // Each call builds a new format object, so centring formatTextCenter below leaves
            // formatText unchanged.
            formatText = getCellFormat("text");
            formatMoney = getCellFormat("money");
            formatDate = getCellFormat("date");
            formatTime = getCellFormat("time");
            formatTextCenter = getCellFormat("text");

            formatTextCenter.setAlignment(Alignment.CENTRE);

            // Each header writer catches its own write errors, so one failing does not stop the
            // others or the data rows.
            writeTitle(tabla);
            writeCurrentAccount(tabla);
            writeCurrentDate(tabla);
            writeHeaders(tabla);
            // Crea las celdas y las rellena con el contenido
            if (!listExport.isEmpty()) {
                // Item i lands on row 5 + i, so the third item (i = 2) goes to row 7.
                int row = 5;//define number of row
                for (int i = 0; i < listExport.size(); i++) {
                    ModelExport contenido = listExport.get(i);
                    // The movement list uses eight columns: period, date, time, project, category,
                    // income, expense and detail. Income and expense each get their own column in
                    // the two-decimal money format.
                    if (reportType == MOVEMENT_LIST) {
                        tabla.addCell(new jxl.write.Number(0, row, contenido.getPeriod(), formatTextCenter));
                        tabla.addCell(new DateTime(1, row, contenido.getDate(), formatDate));
                        tabla.addCell(new DateTime(2, row, contenido.getTime(), formatTime));
                        tabla.addCell(new Label(3, row, contenido.getProject(), formatText));
                        tabla.addCell(new Label(4, row, contenido.getCategory(), formatText));
                        tabla.addCell(new jxl.write.Number(5, row, contenido.getIncome(), formatMoney));
                        tabla.addCell(new jxl.write.Number(6, row, contenido.getExpense(), formatMoney));
                        tabla.addCell(new Label(7, row, contenido.getDetail(), formatText));

                    }
                    // The by-category report uses three columns: period, concept and amount.
                    if (reportType == REPORT_BY_CATEGORY) {
                        tabla.addCell(new jxl.write.Number(0, row, contenido.getPeriod(), formatTextCenter));
                        tabla.addCell(new Label(1, row, contenido.getConcept(), formatText));
                        tabla.addCell(new jxl.write.Number(2, row, contenido.getAmount(), formatMoney));
                    }
                    row++;
                }
            }

            // write() puts the cells into the file before close() ends the workbook.
            workbook.write();
            workbook.close();
            return true;
        }catch (IOException ie){
            FirebaseCrashlytics.getInstance().recordException(ie);
            customDialog.createDialog(R.string.message_attention_21,
                    file.getName() + "\n error: " + ie.getMessage(),
                    R.layout.dialog_attention);

            Log.e(TAG, "Error: " + ie.getMessage());
        }catch (ArrayIndexOutOfBoundsException aie) {
            FirebaseCrashlytics.getInstance().recordException(aie);
            customDialog.createDialog(R.string.message_attention_29,
                    "ArrayIndexOutOfBoundsException!" +
                            "\nerror: " + aie.getMessage(),
                    R.layout.dialog_attention);

            Log.e(TAG, "Error: " + aie.getMessage());
        } catch (WriteException we) {
            FirebaseCrashlytics.getInstance().recordException(we);
            customDialog.createDialog(R.string.message_attention_29,
                    "WriteException!" +
                            "\nerror: " + we.getMessage(),
                    R.layout.dialog_attention);

            Log.e(TAG, "Error: " + we.getMessage());
        } catch (OutOfMemoryError oe) {
            FirebaseCrashlytics.getInstance().recordException(oe);
            customDialog.createDialog(R.string.message_attention_29,
                    "WriteException!" +
                            "\nerror: " + oe.getMessage(),
                    R.layout.dialog_attention);

            Log.e(TAG, "Error: " + oe.getMessage());
        }
        return false;
    }//end method
}//end class
