package mic.app.gastosdecompras.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdecompras.OnUpdateBalanceListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityGraph;
import mic.app.gastosdecompras.adapters.AdapterImageText;
import mic.app.gastosdecompras.adapters.AdapterList;
import mic.app.gastosdecompras.adapters.AdapterReports;
import mic.app.gastosdecompras.adapters.AdapterText;
import mic.app.gastosdecompras.dialogs.time.RadialPickerLayout;
import mic.app.gastosdecompras.dialogs.time.TimePickerDialog;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.files.FileShare;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.json.Sync;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.models.ModelExport;
import mic.app.gastosdecompras.models.ModelImageText;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

/**
 * Shows the selected project's movements grouped by category and filtered by sign, with totals. It
 * also offers a per-category detail for editing or deleting, export, and pull-to-refresh sync for
 * logged-in users.
 */
public class FragmentReports extends Fragment {

    private static final String TAG = "FRAGMENT_REPORTS";
    private static final int ACTION_UPDATE = 0;
    private static final int ACTION_DELETE = 1;

    private Activity activity;
    private Context context;
    private DatabaseV2 database;
    private Functions functions;
    private SharedPreferences preferences;
    private Dialog dlgDetail;
    private CustomDialog customDialog;
    private Cursor cursor;
    private List<ModelCategory> listCategories;
    private AdapterList adapterList;
    private Currency currency;
    private OnUpdateBalanceListener listener;
    private LinearLayout layoutNoRecords;
    private SwipeRefreshLayout refreshLayout;
    private ListView listReports;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private ImageButton buttonGraph;
    private ImageButton buttonShare;
    private TextView spinnerFilter;

    private int pk_project;
    private String sign;
    private int pk;
    private int owner;
    private boolean canUpdate = true;
    private boolean canDelete = true;
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();

    // Elements of Dialog Update
    private EditText editDescription;
    private EditText editAmount;
    private TextView spinnerCategory;
    private TextView textDate;
    private TextView textTime;
    private TextView textTotalDialog;
    private String date;
    private String time;

    public FragmentReports() {
        super(R.layout.fragment_reports);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        this.context = context;

        try {
            // When the host does not implement OnUpdateBalanceListener, the cast fails, the error
            // is only logged and listener stays null.
            listener = (OnUpdateBalanceListener) context;
        } catch (ClassCastException e) {
            Log.e(TAG, "Can not implement FragmentProjects listener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inicializar las variables
        View rootView = inflater.inflate(R.layout.fragment_reports, container, false);
        database = new DatabaseV2(context);
        // The selected project is read once per view, and every query in this fragment uses this
        // pk.
        pk_project = database.getSelectedProjectPk();
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        currency = new Currency(context);
        customDialog = new CustomDialog(context);
        // Without a saved choice the report opens on expenses. sign holds "+", "-" or "+-".
        sign = preferences.getString("report_sign", "-");

        // Encontrar las vistas
        TextView projectName = rootView.findViewById(R.id.textProjectName);
        listReports = rootView.findViewById(R.id.listReports);
        layoutNoRecords = rootView.findViewById(R.id.layoutNoRecords);
        textIncome = rootView.findViewById(R.id.textIncome);
        textExpense = rootView.findViewById(R.id.textExpense);
        textBalance = rootView.findViewById(R.id.textBalance);
        buttonGraph = rootView.findViewById(R.id.buttonGraph);
        buttonShare = rootView.findViewById(R.id.buttonShare);
        spinnerFilter = rootView.findViewById(R.id.spinnerFilter);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // Asignar los valores y acciones a las vistas
        projectName.setText(database.getSelectedProjectName());
        // The views must be found before this call, since getListReport toggles layoutNoRecords
        // and both buttons.
        setListAdapter();
        updateSpinnerFilter();
        listReports.setOnItemClickListener((parent, view, position, id) -> showDialogDetail(position));
        buttonGraph.setOnClickListener(v -> startActivityGraph());
        buttonShare.setOnClickListener(v -> exportList());
        spinnerFilter.setOnClickListener(v -> showDialogFilter());
        refreshLayout.setOnRefreshListener(this::refreshRequested);

        return rootView;
    }

    public void refreshRequested() {
        if (new Utilities(context).isLogged()) {
            // Enviar actualización de información en linea
            processRefresh();
        } else {
            // Cerrar actualización informacion no procesada
            closeRefresh(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
        // userPk must run before setPermissions, which reads the pk and owner filled in here.
        userPk();
        setPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent detail cursor is held in the field, so only that one is closed
        // here.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Configura el adaptador de la lista de reportes y actualiza el balance.
     */
    private void setListAdapter() {
        Log.i(TAG, "setListAdapter()");
        getListReport();
        AdapterReports adapter = new AdapterReports(context, listCategories);
        listReports.setAdapter(adapter);
        updateBalance();
    }

    /**
     * Obtiene la lista de reportes con sus respectivas categorías.
     * Configura la visibilidad de los botones según la cantidad de categorías disponibles.
     */
    private void getListReport() {
        Log.i(TAG, "getListReport()");
        listCategories = database.getListReport(pk_project, sign);
        // An empty report hides the graph and share buttons, so neither can be started on an empty
        // list.
        if (listCategories.size() == 0) {
            layoutNoRecords.setVisibility(View.VISIBLE);
            buttonGraph.setVisibility(View.GONE);
            buttonShare.setVisibility(View.GONE);
        } else {
            layoutNoRecords.setVisibility(View.GONE);
            buttonGraph.setVisibility(View.VISIBLE);
            buttonShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Abre la pantalla de la gráfica con el filtro actual.
     */
    public void startActivityGraph() {
        Intent intent = new Intent(context, ActivityGraph.class);
        intent.putExtra("sign", sign);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Este listener se encarga de filtrar los reportes por ingreso, gasto o ambos
     */
    public void showDialogFilter() {
        Log.i(TAG, "showDialogFilter()");
        Dialog dialog = customDialog.buildDialog(R.layout.menu);
        ListView menuList = dialog.findViewById(R.id.listMenu);
        List<String> listFilter = getListFilters();
        AdapterText adapter = new AdapterText(context, listFilter);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener((parentView, view, position, id) -> filterItemClick(dialog, parentView, view, position, id));
    }

    public void filterItemClick(Dialog dialog, AdapterView<?> parentView, View view, int position, long id) {
        // Positions follow the order built in getListFilters: incomes, expenses, all. The
        // choice is persisted so that onCreateView restores it on the next load.
        switch (position) {
            case 0:
                sign = "+";
                break;
            case 1:
                sign = "-";
                break;
            case 2:
                sign = "+-";
                break;
        }
        preferences.edit().putString("report_sign", sign).apply();
        setListAdapter();
        updateBalance();
        updateSpinnerFilter();
        dialog.dismiss();
    }

    /**
     * Crea una lista de opciones de filtro.
     *
     * @return Una lista de cadenas de caracteres que representan las opciones de filtro.
     */
    private List<String> getListFilters() {
        List<String> list = new ArrayList<>();
        list.add(functions.getstr(R.string.incomes));
        list.add(functions.getstr(R.string.expenses));
        list.add(functions.getstr(R.string.all));
        return list;
    }

    /**
     * Recoge la información de la tabla "sub_users" de la base de datos.
     * Determina si el usuario tiene permisos para actualizar o eliminar registros.
     */
    private void setPermissions() {
        Log.i(TAG, "setPermissions()");
        // Only owner == 0 loads the flags from sub_users by pk. Any other owner value keeps
        // canUpdate and canDelete as they are, which is true by default.
        if (owner == 0) { // The owner have all the permissions
            Cursor permission = database.getCursorByPk(pk, "sub_users", "pk_sub_user");
            canUpdate = database.getBoolean(permission, "column_update");
            canDelete = database.getBoolean(permission, "column_delete");
            permission.close();
        }
    }

    /**
     * Muestra un cuadro de diálogo con los detalles de las transacciones de un reporte seleccionado.
     * Configura un adaptador de lista para mostrar las transacciones en el diálogo.
     * Establece las acciones para cuando se hace clic en las transacciones y el botón "Aceptar".
     */
    public void showDialogDetail(int position) {
        Log.i(TAG, "showDialogDetail()");
        dlgDetail = customDialog.buildDialog(R.layout.dialog_list_detail);
        ListView listDetail = dlgDetail.findViewById(R.id.listDetail);
        ImageButton buttonOk = dlgDetail.findViewById(R.id.buttonOk);
        textTotalDialog = dlgDetail.findViewById(R.id.textTotal);
        String movementType = listCategories.get(position).getSign();
        int pk_category = database.getCategoryPk(listCategories.get(position).getCategory(), movementType);
        // This cursor field is shared. doActions and showDialogUpdate read the movement from it,
        // and updateAdapterDialog and onDestroy replace or close it. Each opened detail overwrites
        // the previous one.
        cursor = database.getCursorMovementsByCategory(pk_category, pk_project, listCategories.get(position).getSign());
        adapterList = new AdapterList(context, cursor, 1, database);
        listDetail.setAdapter(adapterList);
        // The click passes the category pk, not the row position, into popupMenu, which forwards
        // it unchanged to doActions.
        listDetail.setOnItemClickListener((parent, rowView, rowPosition, id) -> {
            cursor.moveToPosition(rowPosition);
            popupMenu(pk_category, rowView);
        });
        String amount = getTotalDialogDetail(pk_category, listCategories.get(position).getSign());
        textTotalDialog.setText(amount);
        // Closing the detail rebuilds the main list so the category totals reflect edits or
        // deletions made inside it.
        buttonOk.setOnClickListener(this::detailOkClick);
    }

    public void detailOkClick(View v) {
        dlgDetail.dismiss();
        setListAdapter();
    }

    /**
     * Muestra un menú emergente con opciones de actualización y eliminación
     * cuando se hace clic en una transacción.
     */
    private void popupMenu(int pk_category, View view) {
        Log.i(TAG, "popupMenu()");
        Dialog menuDialog = customDialog.buildDialogList(R.layout.menu);
        ListView menuList = menuDialog.findViewById(R.id.listMenu);
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(context.getString(R.string.update), R.drawable.menu_edit));
        list.add(new ModelImageText(context.getString(R.string.delete), R.drawable.menu_delete));
        AdapterImageText adapter = new AdapterImageText(context, list);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener((parent, itemView, itemPosition, id) -> {
            doActions(itemPosition, pk_category, view);
            menuDialog.dismiss();
        });
    }

    /**
     * Realiza acciones según la opción seleccionada en el menú emergente de la lista.
     * Si la opción es 0 muestra una ventana de actualización
     * Si la opción es 1 muestra una ventana de eliminación.
     * En cualquier caso verifica los permisos del usuario.
     */
    private void doActions(int itemPosition, int pk_category, View view) {
        // The movement pk is read from the shared cursor's current row, which the detail list's
        // click moved to the tapped movement.
        int pk_movement = database.getInteger(cursor, "pk_movement");
        switch (itemPosition) {
            // ACTION_UPDATE and ACTION_DELETE equal the indexes of the update and delete entries
            // added in popupMenu. Reordering that list requires changing these constants.
            case ACTION_UPDATE:
                if (canUpdate) {
                    showDialogUpdate(pk_movement);
                } else {
                    customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_UPDATE", R.layout.dialog_attention);
                }
                break;

            case ACTION_DELETE:
                if (canDelete) {
                    customDialog.showDialogDelete("movements", pk_movement, view, finished -> onActionDone(pk_category, finished));
                } else {
                    customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_DELETE", R.layout.dialog_attention);
                }
                break;
        }
    }

    /**
     * Muestra un cuadro de diálogo de actualización de un registro.
     * permite al usuario ingresar y actualizar los detalles del registro.
     * Cuando se hace clic en "Ok" se actualizan los datos en la base de datos.
     */
    private void showDialogUpdate(int pk_movement) {
        // Declarar vistas
        Dialog updateDialog = customDialog.buildDialog(R.layout.dialog_edit_record);
        TextView titleDialog = updateDialog.findViewById(R.id.titleDialog);
        spinnerCategory = updateDialog.findViewById(R.id.spinnerCategory);
        editAmount = updateDialog.findViewById(R.id.editAmount);
        editDescription = updateDialog.findViewById(R.id.editDescription);
        textDate = updateDialog.findViewById(R.id.textDate);
        textTime = updateDialog.findViewById(R.id.textTime);
        ImageButton buttonOk = updateDialog.findViewById(R.id.buttonOk);
        ImageButton buttonCancel = updateDialog.findViewById(R.id.buttonClose);

        // Obtener los datos
        String sign = database.getString(cursor, "sign");
        String categoryName = database.getString(cursor, "category_name");
        double amount = database.getDouble(cursor, "amount");
        String description = database.getString(cursor, "detail");
        date = database.getString(cursor, "date");
        time = database.getString(cursor, "time");
        int day = functions.getDayInteger(date);
        int month = functions.getMonthInteger(date);
        int year = functions.getYearInteger(date);

        // Asignar los datos
        titleDialog.setText(R.string.update);
        editAmount.setText(functions.roundDouble(amount));
        editDescription.setText(description);
        textDate.setText(functions.getDateToDisplay(date));
        textTime.setText(functions.getTimeToDisplay(time));
        spinnerCategory.setText(categoryName);
        spinnerCategory.setOnClickListener(v -> customDialog.dialogListViewCategories(sign, spinnerCategory));

        // Asignar las acciones a las vistas
        textDate.setOnClickListener(v -> dateClick(year, month, day, v));
        // Mostrar la lista de horarios a elegir
        textTime.setOnClickListener(v -> showDialogTime());
        // Guardar datos
        buttonOk.setOnClickListener(v -> save(updateDialog, pk_movement, sign));
        // Cerrar Dialog
        buttonCancel.setOnClickListener(v -> updateDialog.dismiss());
    }

    public void dateClick(int year, int month, int day, View v) {
        customDialog.showDialogCalendar(textDate, year, month, day, this::setDate);
    }

    /**
     * Muestra un cuadro de diálogo con opciones de hora.
     */
    public void showDialogTime() {
        // The stored time is read by fixed positions: characters 0-1 are the hour and 3-4 the
        // minute, so "15:30 hrs" gives hour 15 and minute 30. A string shorter than five
        // characters throws StringIndexOutOfBoundsException here.
        int hour = functions.strToInt(time.substring(0, 2));
        int minute = functions.strToInt(time.substring(3, 5));
        // AM 0 or PM 1
        int amOrPm = Calendar.AM;
        // A "hrs" suffix marks a 24-hour time, which is turned into 12-hour form for the picker,
        // so 15 becomes 3 with PM. Hours up to 12 are left as they are, with AM.
        if (time.contains("hrs")) {
            if (hour > 12) {
                hour -= 12;
                amOrPm = Calendar.PM;
            }
        } else {
            // Without "hrs", characters 6-7 must hold the period, as in "09:15 am". Anything other
            // than "am" is taken as PM, and a string under eight characters throws here.
            if (!time.substring(6, 8).equals("am")) {
                amOrPm = Calendar.PM;
            }
        }
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                this::onTimeSet,
                hour,
                minute,
                functions.is24HoursMode(),
                amOrPm);

        timePickerDialog.show(activity.getFragmentManager(), "dialog_fragment_time");
    }

    /**
     * Callback que recibe la hora seleccionada en el cuadro de diálogo.
     */
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute, int second) {
        // The picker's seconds value is not used. The period is derived from the hour alone
        // through getAmPm.
        time = functions.getTime(hour, minute, functions.getAmPm(hour));
        textTime.setText(functions.getTimeToDisplay(time));
    }

    /**
     * Método callback que recibe la fecha seleccionada en el calendario.
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Guarda los cambios realizados en un registro actualizado.
     * Valida los datos ingresados y actualiza la base de datos.
     *
     * @param updateDialog Cuadro de diálogo de actualización.
     * @param pk_movement  Clave primaria del registro en la base de datos.
     * @param sign         Signo de la categoría (+ o -).
     */
    public void save(Dialog updateDialog, int pk_movement, String sign) {
        Log.i(TAG, "save()");
        String description = editDescription.getText().toString().trim();
        int pk_category = database.getCategoryPk(spinnerCategory.getText().toString(), sign);
        String amountStr = functions.roundString(editAmount.getText().toString());
        double amount = functions.strToDouble(amountStr);
        if (validations(amount, pk_category, description)) {
            // date and time come from the fields set by setDate and onTimeSet. Both start as the
            // movement's stored values in showDialogUpdate.
            database.updateMovement(pk_movement, amount, description, date, time, pk_category);
            updateAdapterDialog(pk_category);
            updateDialog.dismiss();
            textTotalDialog.setText(getTotalDialogDetail(pk_category, sign));
            customDialog.showMessageSaved();
            listener.updateBalance();
            functions.hideKeyboard(activity);
        }
    }

    /**
     * Validaciones antes de guardar el registro actualizado.
     * Verifica que los campos sean válidos y cumplan ciertas condiciones.
     *
     * @param amount      Monto de la transacción.
     * @param pk_category Clave primaria de la categoría.
     * @param description Descripción ingresada por el usuario.
     * @return true si los datos son válidos, false en caso contrario.
     */
    private boolean validations(double amount, int pk_category, String description) {
        Log.i(TAG, "validations()");
        // Checks run in this order and stop at the first failure, so only one message is shown.
        // Descriptions containing an apostrophe are rejected first.
        if (description.contains("'")) {
            customDialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
            return false;
        }
        if (amount == 0) {
            customDialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            return false;
        }
        // A category pk of 0 is treated as no matching category for the chosen name and sign.
        if (pk_category == 0) {
            customDialog.createDialog(R.string.message_attention_02, "", R.layout.dialog_attention);
            return false;
        }
        if (description.length() > 200) {
            String message = getString(R.string.add_description) + " 200";
            customDialog.createDialog(R.string.characters_exceeded, message, R.layout.dialog_attention);
            return false;
        }
        // This limit counts the raw text typed in editAmount, before rounding, so 21 characters
        // fail even when the value parses.
        if (editAmount.length() > 20) {
            String message = getString(R.string.add_amount) + " 20";
            customDialog.createDialog(R.string.characters_exceeded, message, R.layout.dialog_attention);
            return false;
        }
        return true;
    }

    /**
     * Obtiene el saldo total de una categoría de transacción.
     *
     * @param pk_category Clave primaria de la categoría.
     * @param type        Signo de transacción ("+" o "-").
     * @return El total formateado como una cadena de texto con moneda.
     */
    private String getTotalDialogDetail(int pk_category, String type) {
        double total = database.getSumMovementsCategory(pk_category, pk_project, type);
        return currency.format(total);
    }

    /**
     * Actualiza el adaptador del diálogo y muestra los cambios en la lista.
     * Cierra el diálogo si ya no hay movimientos en la categoría.
     *
     * @param pk_category Clave primaria de la categoría.
     */
    private void updateAdapterDialog(int pk_category) {
        Log.i(TAG, "updateAdapter()");
        cursor = database.getCursorMovementsByCategory(pk_category, pk_project, sign);
        // When the category has no movements left, the detail dialog closes and the main list is
        // rebuilt, since that category row may no longer appear.
        if (cursor.getCount() == 0) {
            dlgDetail.dismiss();
            setListAdapter();
        }
        if (cursor != null) {
            adapterList.changeCursor(cursor);
            updateBalance();
        } else if (dlgDetail != null) {
            dlgDetail.dismiss();
            setListAdapter();
        }
        layoutVisibility();
    }

    /**
     * Tras eliminar un movimiento se actualiza el detalle de la categoría y el balance.
     */
    private void onActionDone(int pk_category, boolean finished) {
        updateAdapterDialog(pk_category);
        listener.updateBalance();
    }

    /**
     * Fills the balance area according to the current sign filter and sets the matching icon.
     */
    private void updateBalance() {
        Log.i(TAG, "updateBalance()");
        double initialBalance = getInitialBalance();
        // The project's initial balance is counted as income. With incomes of 500, an initial
        // balance of 100 and expenses of 200, the combined view shows 600, 200 and a balance of
        // 400.
        double balanceIncome = database.getSumMovements("+", pk_project) + initialBalance;
        double balanceExpense = database.getSumMovements("-", pk_project);
        if (sign.equals("+")) {
            textIncome.setVisibility(View.GONE);
            textExpense.setVisibility(View.GONE);
            textBalance.setText(currency.format(balanceIncome));
            setBalanceSign(R.drawable.small_income);
        } else if (sign.equals("-")) {
            textIncome.setVisibility(View.GONE);
            textExpense.setVisibility(View.GONE);
            textBalance.setText(currency.format(balanceExpense));
            setBalanceSign(R.drawable.small_expense);
        } else {
            textIncome.setVisibility(View.VISIBLE);
            textExpense.setVisibility(View.VISIBLE);
            textIncome.setText(currency.format(balanceIncome));
            textExpense.setText(currency.format(balanceExpense));
            double totalBalance = balanceIncome - balanceExpense;
            textBalance.setText(currency.format(totalBalance));
            setBalanceSign(R.drawable.small_result);
        }
    }

    /**
     * Establece un signo de balance en el lado derecho del texto del saldo.
     */
    private void setBalanceSign(int icon) {
        textBalance.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
    }

    /**
     * Obtiene el balance inicial del proyecto.
     */
    private double getInitialBalance() {
        Cursor project = database.getCursorProject(pk_project);
        double balance = 0;
        // A null cursor or a project without a row gives an initial balance of 0. The cursor is
        // closed in either case.
        if (project != null) {
            if (project.getCount() > 0) {
                balance = database.getInteger(project, "initial_balance");
            }
        }
        if (project != null) {
            project.close();
        }
        return balance;
    }

    /**
     * Actualiza el texto del spinner de filtro según el tipo de movimiento seleccionado.
     */
    private void updateSpinnerFilter() {
        if (sign.equals("+")) {
            spinnerFilter.setText(R.string.incomes);
        } else if (sign.equals("-")) {
            spinnerFilter.setText(R.string.expenses);
        } else {
            spinnerFilter.setText(R.string.all);
        }
    }

    /**
     * Recoge los datos del usuario usando la clase "ValidationGetPk".
     * Llama al método "getPk" y "getOwner" para obtener los datos necesarios.
     */
    private void userPk() {
        Log.i(TAG, "userPk()");
        ValidationGetPk validationGetPk = new ValidationGetPk(context);
        pk = validationGetPk.getPk();
        owner = validationGetPk.getOwner();
    }

    /**
     * Crea una hoja de cálculo con los datos de la lista de reportes.
     */
    public void exportList() {
        // Both lists are cleared so repeated exports do not accumulate rows. They hold the same
        // rows in the same order, numbered from 1. The CSV row carries the currency-formatted
        // amount and the export model the raw number.
        listExport.clear();
        listCSV.clear();
        for (int i = 0; i < listCategories.size(); i++) {
            ModelCategory category = listCategories.get(i);
            // The category name is followed by its movement counter, as in "Food (3)".
            String categoryName = category.getCategory() + " (" + category.getCounter() + ")";
            double amount = category.getAmount();
            listExport.add(new ModelExport(i + 1, categoryName, amount));
            listCSV.add(convertToArray(String.valueOf(i + 1), categoryName, currency.format(amount)));
        }
        FileShare fileShare = new FileShare(context);
        fileShare.setFileExcelFromReport(functions.getstr(R.string.title_reports), listCSV, listExport);
    }

    /**
     * Convierte datos en un array de strings.
     */
    private String[] convertToArray(String data1, String data2, String data3) {
        return new String[]{data1, data2, data3};
    }

    /**
     * Sincroniza la información con la nube y al terminar actualiza la tabla de reportes.
     */
    private void processRefresh() {
        Log.i(TAG, "processRefresh()");
        UploadInformation uploadInformation = new UploadInformation(context);
        // Each step starts only inside the previous step's callback, so the steps run strictly in
        // this order. Only the final project sync result decides whether the table is reloaded;
        // the earlier results are not checked.
        uploadInformation.deleteInformation(result -> saveCategoryStep(uploadInformation, result));
    }

    // Enviar las categorías
    public void saveCategoryStep(UploadInformation uploadInformation, Boolean result) {
        uploadInformation.saveProjectCategory(true, saved -> upInformationStep(uploadInformation, saved));
    }

    // Subir la información
    public void upInformationStep(UploadInformation uploadInformation, Boolean result) {
        uploadInformation.upInformation(uploaded -> saveMovementsStep(uploadInformation, uploaded));
    }

    // Guardar los movimientos
    public void saveMovementsStep(UploadInformation uploadInformation, Boolean result) {
        uploadInformation.saveMovements(saved -> syncProjectStep(saved));
    }

    // Recoger los proyectos desde la nube; al terminar se actualiza la tabla de reportes
    public void syncProjectStep(Boolean result) {
        new Sync(context).getProject(true, synced -> closeRefresh(synced));
    }

    /**
     * Cierra la SwipeRefreshLayout después de completar una operación de actualización.
     * Puede ejecutar acciones adicionales, como cambiar el adaptador de lista o realizar actualizaciones de UI.
     *
     * @param refresh Indica si se debe ejecutar acciones adicionales después del cierre.
     */
    public void closeRefresh(boolean refresh) {
        Log.i(TAG, "closeRefresh()");
        refreshLayout.setRefreshing(false);
        refreshLayout.cancelLongPress();
        // The refresh indicator always stops. The list and balance reload only when true is
        // passed, which processRefresh does with the sync result.
        if (refresh) {
            setListAdapter();
            updateBalance();
        }
    }

    /**
     * Oculta las vistas necesarias si no hay reportes para mostrar.
     */
    private void layoutVisibility() {
        Log.i(TAG, "layoutVisibility()");
        // Unlike getListReport, this leaves the graph and share buttons as they are.
        if (listCategories.size() == 0) {
            layoutNoRecords.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecords.setVisibility(View.GONE);
        }
    }
}
