/*
 * Sends a currency checkbox change to the symbol or ISO code handler, passing the button and its
 * new state through.
 */
package mic.app.gastosdecompras.activities;

import android.widget.CompoundButton;

public final class CurrencyFormatCheckedHandler implements CompoundButton.OnCheckedChangeListener {
    // Selects which checkbox handler is called.
    public final int kind;
    public final ActivityCurrencyFormat format;

    public CurrencyFormatCheckedHandler(ActivityCurrencyFormat format, int kind) {
        this.kind = kind;
        this.format = format;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0: ActivityCurrencyFormat.symbolChecked(format, buttonView, isChecked); break;
            // Every kind other than 0 is treated as the ISO code checkbox.
            default: ActivityCurrencyFormat.isoCodeChecked(format, buttonView, isChecked); break;
        }
    }
}
