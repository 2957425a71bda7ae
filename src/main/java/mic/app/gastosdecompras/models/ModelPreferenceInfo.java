/*
 * Holds the display preferences sent to the server as seven integer codes covering the currency
 * symbol and ISO code, decimals, date and time. The constructor with the key calls the seven-value
 * one and then sets pk_preference, which is why that field alone is not final; built without it,
 * pk_preference stays 0.
 */
package mic.app.gastosdecompras.models;

/**
 * A preferences row as sent to the server (upload and server backup).
 */
public class ModelPreferenceInfo {

    private int pk_preference;
    private final int symbol_side;
    private final int show_symbol;
    private final int show_iso_code;
    private final int decimal_format;
    private final int decimal_number;
    private final int date_format;
    private final int time_format;

    public ModelPreferenceInfo(int pk_preference, int symbol_side, int show_symbol, int show_iso_code, int decimal_format,
                               int decimal_number, int date_format, int time_format) {
        this(symbol_side, show_symbol, show_iso_code, decimal_format, decimal_number, date_format, time_format);
        this.pk_preference = pk_preference;
    }

    /**
     * All seven parameters are ints, so a swapped pair such as date_format and time_format
     * compiles and is stored silently; the order is symbol_side, show_symbol, show_iso_code,
     * decimal_format, decimal_number, date_format, time_format.
     */
    public ModelPreferenceInfo(int symbol_side, int show_symbol, int show_iso_code, int decimal_format,
                               int decimal_number, int date_format, int time_format) {
        this.symbol_side = symbol_side;
        this.show_symbol = show_symbol;
        this.show_iso_code = show_iso_code;
        this.decimal_format = decimal_format;
        this.decimal_number = decimal_number;
        this.date_format = date_format;
        this.time_format = time_format;
    }

    public int getPk_preference() {
        return pk_preference;
    }

    public int getSymbol_side() {
        return symbol_side;
    }

    public int getShow_symbol() {
        return show_symbol;
    }

    public int getShow_iso_code() {
        return show_iso_code;
    }

    public int getDecimal_format() {
        return decimal_format;
    }

    public int getDecimal_number() {
        return decimal_number;
    }

    public int getDate_format() {
        return date_format;
    }

    public int getTime_format() {
        return time_format;
    }
}
