/*
 * Connects the currency format screen's back, position, format and decimal buttons to their
 * handlers, chosen by the kind at construction.
 */
package mic.app.gastosdecompras.activities;

import android.view.View;

public final class CurrencyFormatClickHandler implements View.OnClickListener {
    // Selects which button handler is called.
    public final int kind;
    public final ActivityCurrencyFormat format;

    public CurrencyFormatClickHandler(ActivityCurrencyFormat format, int kind) {
        this.kind = kind;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: format.onBackPressed(v); break;
            case 1: ActivityCurrencyFormat.positionLeftClicked(format, v); break;
            case 2: ActivityCurrencyFormat.positionRightClicked(format, v); break;
            case 3: ActivityCurrencyFormat.format1Clicked(format, v); break;
            case 4: ActivityCurrencyFormat.format2Clicked(format, v); break;
            // Kind 5 and any value not listed open the decimal choice.
            default: ActivityCurrencyFormat.decimalClicked(format, v); break;
        }
    }
}
