/*
 * Checks that Currency.format follows the stored preferences. After default currencies and a user
 * preference are set up, it gives "$ 1,234.50", and each updatePreferences call changes the form
 * used by the next Currency made.
 */
package mic.app.gastosdecompras.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdecompras.files.DatabaseV2;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    @Test
    public void formatFollowsThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseV2 db = new DatabaseV2(context);
        db.insertDefaultCurrencies();
        new SetUserPreference(context, result -> {});
        assertEquals("$ 1,234.50", new Currency(context).format(1234.5));

        // symbol right, "1.234,56" form, symbol and ISO code shown, three decimals
        db.updatePreferences(0, 1, 1, 1, 1, 3);
        assertEquals("1.234,500 USD $", new Currency(context).format(1234.5));
        assertEquals("-0,250 USD $", new Currency(context).format(-0.25));

        // With all values zero there are no decimals and no symbol, so -1234.5 rounds to "-1,235".
        db.updatePreferences(0, 0, 0, 0, 0, 0);
        assertEquals("-1,235", new Currency(context).format(-1234.5));
    }
}
