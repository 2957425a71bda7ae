/*
 * Serves three roles for the currency format screen. It is the swipe refresh listener, the
 * currency list's click callback and the receiver of the refresh result. Each role forwards to its
 * own static handler on the same activity.
 */
package mic.app.gastosdecompras.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mic.app.gastosdecompras.adapters.AdapterCurrencyFormat;
import mic.app.gastosdecompras.json.Services;

public final class CurrencyFormatRefreshHandler implements SwipeRefreshLayout.OnRefreshListener, AdapterCurrencyFormat.ClickList, Services.OnFinished {
    public final ActivityCurrencyFormat format;

    public CurrencyFormatRefreshHandler(ActivityCurrencyFormat format) {
        this.format = format;
    }

    @Override
    public void onRefresh() {
        ActivityCurrencyFormat.refreshRequested(format);
    }

    @Override
    public void click(int position) {
        // The adapter position is passed unchecked, so the handler must range-check it against the
        // currency list.
        ActivityCurrencyFormat.currencyClicked(format, position);
    }

    /**
     * Passes the boxed result through unchanged, so a null Boolean reaches refreshFinished.
     */
    @Override
    public void onFinish(Boolean response) {
        ActivityCurrencyFormat.refreshFinished(format, response);
    }
}
