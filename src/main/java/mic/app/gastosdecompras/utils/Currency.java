package mic.app.gastosdecompras.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mic.app.gastosdecompras.files.DatabaseV2;

/**
 * Formats an amount by the currency preferences of "store_values": decimal_number (how many
 * decimals), decimal_format (0 "1,234.56", 1 "1.234,56"), show_symbol and show_iso_code (1 shows
 * them) and symbol_side (0 left, else right), with the symbol and ISO code of the account's
 * currency.
 */
public class Currency {

    private final SharedPreferences preferences;
    private final String symbol;
    private final String isoCode;

    public Currency(Context context) {
        preferences = new Functions(context).getSharedPreferences();
        Utilities utilities = new Utilities(context);
        // A sub-user uses the currency of the account it belongs to.
        int pkUser = utilities.isLogged() && !utilities.isOwner() ? utilities.getFkUser() : utilities.getPkUser();
        DatabaseV2 database = new DatabaseV2(context);
        symbol = database.getCurrency(pkUser, "symbol");
        isoCode = database.getCurrency(pkUser, "iso_code");
    }

    public String format(double amount) {
        int decimals = preferences.getInt("decimal_number", 2);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        if (preferences.getInt("decimal_format", 0) == 1) {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0)
            pattern.append('.');
        for (int i = 0; i < decimals; i++)
            pattern.append('0');
        DecimalFormat decimalFormat = new DecimalFormat(pattern.toString(), symbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String number = decimalFormat.format(Math.abs(amount));

        String mark = "";
        if (preferences.getInt("show_iso_code", 0) == 1)
            mark = isoCode;
        if (preferences.getInt("show_symbol", 1) == 1)
            mark = (mark + " " + symbol).trim();

        String text;
        if (mark.isEmpty())
            text = number;
        else if (preferences.getInt("symbol_side", 0) == 0)
            text = mark + " " + number;
        else
            text = number + " " + mark;
        // Rounding may leave nothing to show below zero: "-0.00" is shown as "0.00".
        return amount < 0 && !number.matches("[0.,]*") ? "-" + text : text;
    }
}
