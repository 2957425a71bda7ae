/*
 * Screen where the user picks a currency and how amounts look: symbol side, one of two number
 * formats, decimal count, and whether the symbol and ISO code are shown. Every change takes the
 * same path. The new value is stored in Utilities, updateFormatCurrencies reads all five settings
 * back from Utilities and writes them to the preferences row that getPKUser found, and setView
 * redraws the controls and the sample amount. getPKUser must run before setListAdapter and before
 * any save, because it chooses the users or sub_users table and sets pk and pk_preference.
 * Listener objects reach the private handlers through the static methods at the end.
 */
package mic.app.gastosdecompras.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.adapters.AdapterCurrencyFormat;
import mic.app.gastosdecompras.adapters.AdapterSimpleText;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.GetData;
import mic.app.gastosdecompras.models.ModelCurrencies;
import mic.app.gastosdecompras.models.ModelSimpleText;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class ActivityCurrencyFormat extends AppCompatActivity {
    private static final String TAG = "ACTIVITY_CURRENCY";
    /**
     * Row key of the signed-in owner or sub-user, taken from ValidationGetPk and used in every
     * query together with column and columnFk.
     */
    private int pk;
    /**
     * These three names start with the owner's table and columns; getPKUser switches all of them
     * to the sub_users names when the owner flag is 0 and never switches them back.
     */
    private String tableUser = "users";
    private String column = "pk_user";
    private String columnFk = "fk_user";
    private SharedPreferences preferences;
    private TextView textPositionLeft;
    private TextView textPositionRight;
    private TextView textFormat1;
    private TextView textFormat2;
    private ListView listView;
    private TextView textExample;
    private Switch switch_show_symbol;
    private Switch switch_iso_code;
    private TextView spinnerDecimalNum;
    private SwipeRefreshLayout refreshLayout;
    private Utilities utilities;
    /**
     * Currency key read from the user row's fk_currency; scrollToSelectedCurrency searches list
     * for it.
     */
    private int pk_currency;
    /**
     * Key of the preferences row written by updateFormatCurrencies; it keeps its previous value (0
     * at start) when getPKUser finds no row.
     */
    private int pk_preference;
    /**
     * The show flags hold 1 for on and 0 for off, matching the two switches.
     */
    private int preferences_show_iso;
    private int preferences_show_symbol;
    /**
     * 0 means the symbol sits on the left and any other value means the right; preference_format
     * likewise uses 0 for the first format button.
     */
    private int preferences_position;
    private int preference_format;
    private int preferences_num_decimals;
    private DatabaseV2 database;
    /**
     * Shared cursor that getPKUser and setCurrency both reassign; getPKUser closes the old one
     * before replacing it, and onDestroy closes whichever is held last.
     */
    private Cursor cursor;
    private List<ModelCurrencies> list;
    private AdapterCurrencyFormat adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_currency_format);

        utilities = new Utilities(this);
        preferences = this.getSharedPreferences("store_values", Context.MODE_PRIVATE);
        database = new DatabaseV2(this);
        listView = findViewById(R.id.listView);

        // Runs after listView is found, because sub-users have the list hidden inside getPKUser,
        // and before setListAdapter, so the currencies come from the table that matches the
        // account.
        getPKUser();

        // Go back
        View goBack = findViewById(R.id.imageGoBack);
        // The second argument tells the shared handler class which control it serves: 0 here and 1
        // to 5 on the format controls below.
        goBack.setOnClickListener(new CurrencyFormatClickHandler(this, 0));

        textPositionLeft = findViewById(R.id.textPositionLeft);
        textPositionRight = findViewById(R.id.textPositionRight);
        textFormat1 = findViewById(R.id.textFormat1);
        textFormat2 = findViewById(R.id.textFormat2);
        textExample = findViewById(R.id.textExample);
        spinnerDecimalNum = findViewById(R.id.spinnerDecimalNum);

        // Switch
        switch_show_symbol = findViewById(R.id.switchSymbols);
        switch_iso_code = findViewById(R.id.switchIsoCode);

        refreshLayout = findViewById(R.id.refreshLayout);

        // setView, called next, sets the switches before their change listeners are attached
        // further down, so loading the saved state does not trigger changeSymbol or changeIso.
        setListAdapter();
        // Colors and checked button
        setView();

        // The scroll is deferred, so it runs after onCreate has returned and the adapter is in
        // place.
        scrollListCurrencies();

        // Pos = left symbol
        textPositionLeft.setOnClickListener(new CurrencyFormatClickHandler(this, 1));

        // Pos = right symbol
        textPositionRight.setOnClickListener(new CurrencyFormatClickHandler(this, 2));

        // Format 1
        textFormat1.setOnClickListener(new CurrencyFormatClickHandler(this, 3));

        // Format 2
        textFormat2.setOnClickListener(new CurrencyFormatClickHandler(this, 4));

        // Decimal Number
        spinnerDecimalNum.setOnClickListener(new CurrencyFormatClickHandler(this, 5));

        // Show Symbol
        switch_show_symbol.setOnCheckedChangeListener(new CurrencyFormatCheckedHandler(this, 0));

        // Show Iso Code
        switch_iso_code.setOnCheckedChangeListener(new CurrencyFormatCheckedHandler(this, 1));

        // The same handler class also serves as the GetData callback in refreshPreferences and as
        // the adapter's item-click target in setListAdapter.
        refreshLayout.setOnRefreshListener(new CurrencyFormatRefreshHandler(this));
    }

    private void onPositionLeftClick(View view) {
        // 0 is the left side and 1 the right, the values setView compares against.
        changePosition(0);
    }

    private void onPositionRightClick(View view) {
        changePosition(1);
    }

    private void onFormat1Click(View view) {
        // Format index 0 or 1 decides whether setView highlights textFormat1 or textFormat2.
        changeFormat(0);
    }

    private void onFormat2Click(View view) {
        changeFormat(1);
    }

    private void onDecimalClick(View view) {
        showDialogDecimal();
    }

    private void onSymbolChecked(CompoundButton button, boolean checked) {
        changeSymbol(checked);
    }

    private void onIsoChecked(CompoundButton button, boolean checked) {
        changeIso(checked);
    }

    private void refreshPreferences() {
        // Reloads the preferences through GetData, with a refresh handler as the callback.
        new GetData(this).getDataPreferences(new CurrencyFormatRefreshHandler(this));
    }

    /**
     * Runs the platform back navigation first, then the slide-out animation, then saves the
     * current settings to the database; the View argument is not read.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        updateFormatCurrencies();
    }

    /**
     * Always stops the pull-to-refresh spinner. Only when exit is true does it build a new
     * Utilities, find the user and preferences row again, and redraw the controls.
     */
    private void closeRefresh(boolean exit) {
        refreshLayout.setRefreshing(false);
        refreshLayout.cancelLongPress();
        if (exit) {
            utilities = new Utilities(this);
            // Colors and checked button
            getPKUser();
            setView();
        }
    }

    private void scrollListCurrencies() {
        // Posts to the main looper with a 200 ms delay instead of scrolling at once.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::scrollToSelectedCurrency, 200);
    }

    private void scrollToSelectedCurrency() {
        // position counts every row, so a match at index 3 scrolls to row 3. With no match the
        // list stays where it is, and a later duplicate match issues another scroll.
        int position = 0;
        for (ModelCurrencies currency : list) {
            if (pk_currency == currency.getPk()) {
                listView.smoothScrollToPosition(position);
            }
            position++;
        }
    }

    private void getPKUser() {
        Log.i(TAG, "getPKUser()");
        ValidationGetPk validation = new ValidationGetPk(this);
        pk = validation.getPk();
        // The old cursor is closed before a new one replaces it, because getPKUser also runs again
        // from closeRefresh.
        if (cursor != null) cursor.close();
        // Owner flag 0 means a sub-user: the preferences row is matched on fk_sub_user and the
        // currency list is hidden. Owners match on fk_user with fk_sub_user = 0, so rows that
        // belong to sub-users are excluded.
        if (validation.getOwner() == 0) {
            tableUser = "sub_users";
            column = "pk_sub_user";
            columnFk = "fk_sub_user";
            listView.setVisibility(View.GONE);
            cursor = database.getCursor("SELECT * FROM preferences WHERE " + columnFk + " = " + pk);
        } else {
            cursor = database.getCursor("SELECT * FROM preferences WHERE " + columnFk + " = " + pk + " AND fk_sub_user = 0");
        }
        // When no preferences row exists, pk_preference and pk_currency keep their previous
        // values.
        if (cursor.moveToFirst()) {
            pk_preference = database.getInteger(cursor, "pk_preference");
            Cursor cursorUser = database.getCursor("SELECT * FROM " + tableUser + " WHERE " + column + " = " + pk);
            // The user row is looked up by the same pk in the chosen table, and fk_currency is
            // read from the first match.
            cursorUser.moveToFirst();
            pk_currency = database.getInteger(cursorUser, "fk_currency");
            cursorUser.close();
        }
        getPreferences();
    }

    private void getPreferences() {
        Log.i(TAG, "getPreferences()");
        // Utilities holds these values; each call overwrites whatever the five fields held before.
        preferences_position = utilities.getSymbolSide();
        preference_format = utilities.getFormat();
        preferences_num_decimals = utilities.getDecimals();
        preferences_show_iso = utilities.getShowIsoCode();
        preferences_show_symbol = utilities.getShowSymbol();
    }

    private void setView() {
        Log.i(TAG, "setView()");
        getPreferences();

        String decimal_number = String.valueOf(preferences_num_decimals);
        Log.i(TAG, "number decimal " + decimal_number);
        if (decimal_number.equals("")) {
            decimal_number = "0";
        }
        // Put checked symbol and iso code
        switch_show_symbol.setChecked(preferences_show_symbol == 1);
        // setChecked notifies the change listener only when the state actually changes, so
        // redrawing after changeSymbol or changeIso does not call them again.
        switch_iso_code.setChecked(preferences_show_iso == 1);
        // Any nonzero position highlights the right button: 1 makes textPositionRight orange and
        // textPositionLeft white.
        if (preferences_position == 0) {
            //left
            textPositionLeft.setBackgroundResource(R.drawable.button_orange);
            textPositionRight.setBackgroundResource(R.drawable.button_white);
        } else {
            //right
            textPositionLeft.setBackgroundResource(R.drawable.button_white);
            textPositionRight.setBackgroundResource(R.drawable.button_orange);
        }
        if (preference_format == 0) {
            // format 1
            textFormat1.setBackgroundResource(R.drawable.button_orange);
            textFormat2.setBackgroundResource(R.drawable.button_white);
        } else {
            // format 2
            textFormat1.setBackgroundResource(R.drawable.button_white);
            textFormat2.setBackgroundResource(R.drawable.button_orange);
        }
        spinnerDecimalNum.setText(decimal_number);

        // Stores the decimal count back in Utilities before the sample amount is formatted.
        utilities.setDecimalNumber(preferences_num_decimals);

        updateTextExample();
    }

    private void setListAdapter() {
        Log.i(TAG, "setListAdapter()");
        // Loads the currencies for the account that getPKUser found; setCurrency and
        // showDialogConfirm later index this same list by adapter position.
        list = database.getListCurrencies(tableUser, column, pk);

        adapter = new AdapterCurrencyFormat(this, list);
        // Output of the query to the screen
        listView.setAdapter(adapter);
        // Functionality for each element of the list
        adapter.setClickList(new CurrencyFormatRefreshHandler(this));
    }

    /**
     * Reads the user's stored fk_currency, and only when the tapped currency differs does it move
     * the check mark, save the new key and redraw. For example, with 5 stored and currency 8
     * tapped, 5 is unchecked, 8 is written and checked; tapping the stored currency changes
     * nothing.
     */
    private void setCurrency(int position) {
        ModelCurrencies modelCurrencies = list.get(position);
        Log.i(TAG, "updateUser()");
        cursor = database.getCursorByPk(pk, tableUser, column);
        int pkCurrency = database.getInteger(cursor, "fk_currency");
        if (modelCurrencies.getPk() != pkCurrency) {
            ModelCurrencies old = null;
            // The whole list is scanned, so if the key appears twice the last match is the one
            // unchecked.
            for (ModelCurrencies current : list) {
                if (current.getPk() == pkCurrency) {
                    old = current;
                }
            }
            old.setChecked(false);

            database.updateCurrenciesFk(pk, tableUser, modelCurrencies.getPk(), column);
            modelCurrencies.setChecked(true);
            list.set(position, modelCurrencies);
            // notifyDataSetChanged redraws the rows from the updated checked flags, and setView
            // then refreshes the sample amount.
            adapter.notifyDataSetChanged();
            setView();
        }
    }

    private void updateFormatCurrencies() {
        Log.i(TAG, "updateFormatCurrencies()");
        // All settings are read back from Utilities first, so a caller must store a new value in
        // Utilities before calling; a value assigned only to a field would be overwritten here.
        getPreferences();
        // One update writes all five settings to the row keyed by pk_preference.
        database.updatePreferences(pk_preference, preferences_position, preference_format, preferences_show_symbol, preferences_show_iso, preferences_num_decimals);
    }

    private void changeSymbol(boolean checked) {
        Log.i(TAG, "changeSymbol()");
        // For example, turning the switch on gives 1, which is stored in Utilities, saved, and
        // then shown by setView.
        preferences_show_symbol = checked ? 1 : 0;
        utilities.setShowSymbol(preferences_show_symbol);
        updateFormatCurrencies();
        setView();
    }

    private void changeIso(boolean checked) {
        Log.i(TAG, "changeIso()");
        preferences_show_iso = checked ? 1 : 0;
        utilities.setShowIsoCode(preferences_show_iso);
        updateFormatCurrencies();
        setView();
    }

    private void changePosition(int symbol_side) {
        Log.i(TAG, "changePosition()");
        // Clicking the side that is already selected writes nothing.
        if (symbol_side != preferences_position) {
            preferences_position = symbol_side;
            utilities.setSymbolSide(preferences_position);
            updateFormatCurrencies();
            setView();
        }
    }

    private void changeFormat(int format) {
        Log.i(TAG, "changeFormat()");
        // As with the position, choosing the current format again is ignored. The new format is
        // stored in Utilities through setDecimal before the save reads it back.
        if (format != preference_format) {
            utilities.setDecimal(format);
            preference_format = format;
            updateFormatCurrencies();
            setView();
        }
    }

    private void updateTextExample() {
        Log.i(TAG, "updateTextExample()");
        // Formats the fixed sample 6785.99 with a new Currency, so the text shows the effect of
        // the current settings.
        double total = 6785.99;
        Currency currency = new Currency(this);
        textExample.setText(currency.format(total));
    }

    private void showDialogDecimal() {
        final Dialog dialog = new CustomDialog(this).buildDialog(R.layout.menu);

        ListView listView = dialog.findViewById(R.id.listMenu);
        final List<ModelSimpleText> list = getListInteger();
        AdapterSimpleText adapter = new AdapterSimpleText(this, list);
        listView.setAdapter(adapter);

        // The dispatcher tagged 0 receives the tapped row together with this list and dialog.
        listView.setOnItemClickListener(new ActivityItemClickDispatcher(0, this, list, dialog));
    }

    private void onDecimalSelected(List<ModelSimpleText> list, Dialog dialog, AdapterView<?> parent, View view, int which, long id) {
        // which is the tapped row's index into the list from getListInteger. Every text there is a
        // digit string, so parseInt succeeds; tapping the third row gives "3", which means 3
        // decimals.
        ModelSimpleText current = list.get(which);
        current.setChecked(true);
        // The count is written to three places: the store_values SharedPreferences key
        // decimal_number, Utilities, and the field. The database save follows.
        preferences.edit().putInt("decimal_number", Integer.parseInt(current.getText())).apply();
        utilities.setDecimalNumber(Integer.parseInt(current.getText()));
        preferences_num_decimals = Integer.parseInt(current.getText());
        updateFormatCurrencies();
        setView();
        dialog.dismiss();
    }

    private List<ModelSimpleText> getListInteger() {
        // The choices are 0 and 2 through 6; 1 is not offered.
        List<ModelSimpleText> list = new ArrayList<>();
        list.add(new ModelSimpleText("0", false));
        list.add(new ModelSimpleText("2", false));
        list.add(new ModelSimpleText("3", false));
        list.add(new ModelSimpleText("4", false));
        list.add(new ModelSimpleText("5", false));
        list.add(new ModelSimpleText("6", false));
        // Marks the row whose text equals the current decimal count, so a count of 1 or above 6
        // leaves every row unchecked; each match also saves the settings again.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getText().equals(String.valueOf(preferences_num_decimals))) {
                list.get(i).setChecked(true);
                updateFormatCurrencies();
            }
        }
        return list;
    }

    /**
     * Asks for confirmation before a currency change, showing the tapped row's ISO code below the
     * question.
     */
    private void showDialogConfirm(int position) {
        final Dialog dialog = new CustomDialog(this).buildDialog(R.layout.dialog_confirm);

        TextView body = dialog.findViewById(R.id.textBody);

        ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);

        String iso = list.get(position).getIsoCode();
        body.setText(getResources().getString(R.string.question_change_currency) + "\n\n" + iso);

        // The OK handler is tagged 0 and carries the row position and the dialog.
        buttonOk.setOnClickListener(new ProjectClickHandler(this, position, dialog, 0));
        buttonClose.setOnClickListener(view -> onConfirmDismissed(dialog, view));
    }

    private void onCurrencyConfirmed(int position, Dialog dialog, View view) {
        // The currency is applied before the dialog closes.
        setCurrency(position);
        dialog.dismiss();
    }

    private void onConfirmDismissed(Dialog dialog, View view) {
        database.getSelectedProjectPk();
        dialog.dismiss();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the cursor currently held in the field is closed here.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed(View), so settings are saved when the screen is
        // left; the method returns false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }

    // Entry points used by the listener classes of this package
    public static void format2Clicked(ActivityCurrencyFormat activity, View view) {
        activity.onFormat2Click(view);
    }

    public static void format1Clicked(ActivityCurrencyFormat activity, View view) {
        activity.onFormat1Click(view);
    }

    public static void currencyConfirmed(ActivityCurrencyFormat activity, int position, Dialog dialog, View view) {
        activity.onCurrencyConfirmed(position, dialog, view);
    }

    /**
     * true also reloads the whole screen, while false only stops the spinner.
     */
    public static void refreshFinished(ActivityCurrencyFormat activity, boolean exit) {
        activity.closeRefresh(exit);
    }

    public static void decimalClicked(ActivityCurrencyFormat activity, View view) {
        activity.onDecimalClick(view);
    }

    public static void positionLeftClicked(ActivityCurrencyFormat activity, View view) {
        activity.onPositionLeftClick(view);
    }

    public static void isoCodeChecked(ActivityCurrencyFormat activity, CompoundButton button, boolean checked) {
        activity.onIsoChecked(button, checked);
    }

    public static void refreshRequested(ActivityCurrencyFormat activity) {
        activity.refreshPreferences();
    }

    /**
     * A currency tap opens the confirmation dialog instead of changing the currency at once.
     */
    public static void currencyClicked(ActivityCurrencyFormat activity, int position) {
        activity.showDialogConfirm(position);
    }

    public static void scrollRequested(ActivityCurrencyFormat activity) {
        activity.scrollToSelectedCurrency();
    }

    public static void positionRightClicked(ActivityCurrencyFormat activity, View view) {
        activity.onPositionRightClick(view);
    }

    public static void symbolChecked(ActivityCurrencyFormat activity, CompoundButton button, boolean checked) {
        activity.onSymbolChecked(button, checked);
    }

    /**
     * The raw List and AdapterView types are passed straight to the typed handler, which reads the
     * elements as ModelSimpleText.
     */
    public static void decimalSelected(ActivityCurrencyFormat activity, List list, Dialog dialog, AdapterView parent, View view,
            int which, long id) {
        activity.onDecimalSelected(list, dialog, parent, view, which, id);
    }

    public static void confirmDismissed(ActivityCurrencyFormat activity, Dialog dialog, View view) {
        activity.onConfirmDismissed(dialog, view);
    }
}
