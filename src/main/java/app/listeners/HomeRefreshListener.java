/*
 * Serves FragmentHome as both the swipe-to-refresh listener and a Services completion callback. A
 * pull calls refreshRequested, and a finished call hands its Boolean result to refreshAfterUpdate.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mic.app.gastosdecompras.fragments.FragmentHome;
import mic.app.gastosdecompras.json.Services;

public final class HomeRefreshListener implements Services.OnFinished, SwipeRefreshLayout.OnRefreshListener {
    public final FragmentHome fragment;

    public HomeRefreshListener(FragmentHome fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFinish(Boolean result) {
        this.fragment.refreshAfterUpdate(result);
    }

    @Override
    public final void onRefresh() {
        this.fragment.refreshRequested();
    }
}
