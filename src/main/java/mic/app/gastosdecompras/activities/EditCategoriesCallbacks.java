package mic.app.gastosdecompras.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.utils.CustomDialog;

/**
 * onRefresh and finished ignore kind; only onFinish switches on it.
 */
public final class EditCategoriesCallbacks
        implements Services.OnFinished, SwipeRefreshLayout.OnRefreshListener, CustomDialog.OnFinished {
    // Selects which result handler onFinish forwards to.
    public final int kind;
    public final ActivityEditCategories activity;

    public EditCategoriesCallbacks(ActivityEditCategories activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshRequested();
    }

    @Override
    public void onFinish(Boolean response) {
        // Kind 0 goes to closeRefresh and any other value to fetchCategories. So a
        // single instance handles only one of these results.
        switch (kind) {
            case 0: activity.closeRefresh(response); break;
            default: activity.fetchCategories(response); break;
        }
    }

    @Override
    public void finished(boolean proceed) {
        activity.actionDone(proceed);
    }
}
