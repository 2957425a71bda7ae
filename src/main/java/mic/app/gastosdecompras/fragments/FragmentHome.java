/*
 * Drives the home screen: it shows the selected project's initial balance, income, expenses and
 * remaining amount with a colored budget bar, and routes the menu buttons to the add, list,
 * reports, projects and settings fragments. onCreateView builds the helpers, the highlight rows
 * and the balance panel. onResume then works out who the user is, whether they may add records,
 * the balance and the login icon. Navigation goes through displayFragment, which stores the chosen
 * id in preferences, highlights its menu row and swaps the container fragment. A swipe refresh
 * runs a chain of upload and sync callbacks, and log-out runs through two confirmation dialogs
 * before it clears the stored user and detaches that subscription's projects and categories.
 */
package mic.app.gastosdecompras.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityBilling;
import mic.app.gastosdecompras.activities.ActivityLogin;
import mic.app.gastosdecompras.adapters.AdapterProjectSelector;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.json.Sync;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.models.ModelFragment;
import mic.app.gastosdecompras.models.ModelProjectSelector;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

public class FragmentHome extends Fragment {

    private static final String TAG = "FRAGMENT_HOME";
    /**
     * Screen ids: each one indexes listTitles (0 to 6), and ids 1 to 6 also map to listLayout at
     * id minus 1. Only ids 1 to 6 are stored as current_fragment and shown by displayFragment.
     */
    private static final int FRAGMENT_HOME = 0;
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS = 4;
    private static final int FRAGMENT_PROJECTS = 5;
    private static final int FRAGMENT_SETTINGS = 6;

    /**
     * Toolbar titles indexed by screen id and filled by setListTitles; displayFragment reads
     * listTitles.get(id).
     */
    private final List<ModelFragment> listTitles = new ArrayList<>();
    /**
     * Menu row backgrounds in the order layoutAddIncome through layoutSettings, so index 0 is
     * screen 1 and index 5 is screen 6.
     */
    private final List<LinearLayout> listLayout = new ArrayList<>();

    private Context context;
    private Activity activity;
    private Functions functions;
    private Utilities utilities;
    private CustomDialog customDialog;
    private SharedPreferences preferences;
    private DatabaseV2 database;
    private Currency currency;
    private OnUpdateTitleListener onUpdateTitleListener;

    /**
     * Cursor on the selected project's row, assigned by logOut and updateProject and closed in
     * onDestroy.
     */
    private Cursor cursor;
    private TextView textInitialBalance;
    private TextView textFinalBalance;
    private TextView textIncome;
    private TextView textExpense;
    private ProgressBar progressBudget;
    private SwipeRefreshLayout refreshLayout;
    private TextView spinnerProject;
    private ImageButton imageButtonLogin;

    /**
     * Whether the add buttons may open their screens; set by setPermissions and checked by
     * addRecord.
     */
    private boolean canAdd = true;
    /**
     * Comes from ValidationGetPk in userPk; setPermissions treats 0 as a sub-user, and cleanData
     * treats 1 as the owner.
     */
    private int owner = 1;
    /**
     * Key from ValidationGetPk; for a sub-user, setPermissions looks up the sub_users row with it.
     */
    private int pk;
    /**
     * Key of the selected project, reread by updateProjectName before each balance query.
     */
    private int pk_project;

    public FragmentHome() {
        super(R.layout.fragment_home);
    }

    /**
     * Implemented by the host activity so this fragment can set the toolbar. title is a string
     * resource id, and isAppTitle is true when the app name is shown instead of a screen title.
     */
    public interface OnUpdateTitleListener {
        void setToolbar(int title, boolean isAppTitle);
    }

    //<editor-fold desc="Fragment lifecycle methods">
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be an Activity. If it does not implement OnUpdateTitleListener the failure
        // is only logged and the listener stays null, while displayFragment calls setToolbar on
        // it, so hosts are expected to implement it.
        this.activity = (Activity) context;
        try {
            onUpdateTitleListener = (OnUpdateTitleListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Can not implement FragmentHome listener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the reference to the host activity taken in onAttach.
        onUpdateTitleListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The helpers are created here, before the tablet check below reads preferences and before
        // onResume uses functions, utilities and database.
        utilities = new Utilities(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        database = new DatabaseV2(context);
        customDialog = new CustomDialog(context);
        currency = new Currency(context);

        spinnerProject = view.findViewById(R.id.spinnerProject);
        Button buttonAddIncome = view.findViewById(R.id.buttonAddIncome);
        Button buttonAddExpense = view.findViewById(R.id.buttonAddExpense);
        Button buttonList = view.findViewById(R.id.buttonList);
        Button buttonReports = view.findViewById(R.id.buttonReports);
        Button buttonProjects = view.findViewById(R.id.buttonProjects);
        Button buttonSettings = view.findViewById(R.id.buttonSettings);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        // Order matters: a listLayout index is the screen id minus 1, so these calls must follow
        // FRAGMENT_ADD_INCOME through FRAGMENT_SETTINGS.
        addLayout(view, R.id.layoutAddIncome);
        addLayout(view, R.id.layoutAddExpense);
        addLayout(view, R.id.layoutList);
        addLayout(view, R.id.layoutReports);
        addLayout(view, R.id.layoutProjects);
        addLayout(view, R.id.layoutSettings);

        // The highlight needs listLayout filled by the addLayout calls above.
        if (functions.isTabletLandscape()) {
            int currentFragment = preferences.getInt("current_fragment", 0);
            if (currentFragment >= FRAGMENT_ADD_INCOME && currentFragment <= FRAGMENT_SETTINGS) {
                setActiveLayout(currentFragment);
            }
        }

        // Shows the selected project name now; the balance views are built by setBalance and first
        // filled when onResume calls updateBalance.
        updateProjectName();
        // The titles must be present before any button can reach displayFragment, which indexes
        // them by id.
        setListTitles();
        setBalance(view);

        spinnerProject.setOnClickListener(v -> spinnerClicked(v));
        buttonAddIncome.setOnClickListener(v -> addIncomeClicked(v));
        buttonAddExpense.setOnClickListener(v -> addExpenseClicked(v));
        buttonList.setOnClickListener(v -> listClicked(v));
        buttonReports.setOnClickListener(v -> reportsClicked(v));
        buttonProjects.setOnClickListener(v -> projectsClicked(v));
        buttonSettings.setOnClickListener(v -> settingsClicked(v));
        // Pull to refresh syncs only when a subscription is set; see refreshRequested.
        refreshLayout.setOnRefreshListener(() -> refreshRequested());

        ImageButton imageButtonPro = view.findViewById(R.id.imageButtonPro);
        imageButtonPro.setOnClickListener(v -> proClicked(v));

        ImageButton imageButtonAbout = view.findViewById(R.id.imageButtonAbout);
        imageButtonAbout.setOnClickListener(v -> aboutClicked(v));

        imageButtonLogin = view.findViewById(R.id.imageButtonLogin);
        imageButtonLogin.setOnClickListener(v -> loginClicked(v));

        ImageButton imageButtonWebsite = view.findViewById(R.id.imageButtonWebsite);
        imageButtonWebsite.setOnClickListener(v -> websiteClicked(v));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the project cursor opened by logOut or updateProject; it stays null if neither
        // ran.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        functions.hideKeyboard(activity);
        utilities = new Utilities(context);
        new SetAnalytics(context);

        // userPk must run before setPermissions, which reads owner and pk. updateBalance writes to
        // the text views that setBalance found in onCreateView.
        userPk();
        setPermissions();
        updateBalance();
        updateButtons();
    }
    //</editor-fold>

    //<editor-fold desc="Private methods">
    private void addLayout(View view, int id) {
        // Every row starts transparent; setActiveLayout later colors one of them.
        LinearLayout layout = view.findViewById(id);
        layout.setBackgroundColor(Color.TRANSPARENT);
        listLayout.add(layout);
    }

    private void addRecord(int fragmentId) {
        // A sub-user whose column_add flag is false gets a permission dialog instead of the add
        // screen.
        if (canAdd) {
            displayFragment(fragmentId);
        } else {
            customDialog.createDialog(
                    R.string.message_permission_denied,
                    "PERMISSION_ADD",
                    R.layout.dialog_attention);
        }
    }

    private void cleanData() {
        // Owner branch: removes the owner's preferences rows, then every sub_users row of the
        // current subscription, one delete per row. The sub-user cursor is closed after the loop.
        if (owner == 1) {
            database.delete(
                    utilities.getPkUser(),
                    "preferences",
                    "fk_user",
                    "fk_sub_user ",
                    0);

            int fk = utilities.getFkSubscription();
            Cursor subUserCursor = database.getCursorByPk(
                    fk,
                    "sub_users",
                    "fk_subscription");
            while (subUserCursor.moveToNext()) {
                int pkSubUser = database.getInteger(
                        subUserCursor,
                        "pk_sub_user");
                database.delete(pkSubUser, "sub_users", "pk_sub_user");
            }
            subUserCursor.close();

        } else {
            // Sub-user branch: only that sub-user's preferences rows are removed.
            database.delete(
                    utilities.getPkSubUser(),
                    "preferences",
                    "fk_sub_user");
        }

        // Both branches then delete the subscription data; the callback only logs when the removal
        // is reported.
        database.deleteDataSubscription(false, removed -> logRemoval(removed));
    }

    private static void logRemoval(boolean removed) {
        if (removed) {
            Log.i(TAG, "Subscription has been removed.");
        }
    }

    private void closeRefresh(boolean refreshBalance) {
        Log.i(TAG, "closeRefresh()");
        // Stops the swipe spinner. The balance is reloaded only after a finished sync, not when
        // the refresh was skipped.
        refreshLayout.setRefreshing(false);
        refreshLayout.cancelLongPress();
        if (refreshBalance) {
            updateBalance();
        }
    }

    private void displayFragment(int id) {
        Log.i(TAG, "displayFragment()");

        // For an id outside 0 to 6 the fragment stays null, but the range check below then skips
        // the transaction.
        Fragment fragment = null;
        switch (id) {
            case FRAGMENT_HOME:
                showLog("Home");
                // An instance is built for id 0, but 0 falls outside the 1 to 6 range below, so no
                // transaction is made for it.
                fragment = new FragmentHome();
                break;
            case FRAGMENT_ADD_INCOME:
                showLog("Add income");
                // One add screen serves both kinds of record; the sign string picks income or
                // expense.
                fragment = new FragmentAddRecords("+");
                break;
            case FRAGMENT_ADD_EXPENSES:
                showLog("Add expense");
                fragment = new FragmentAddRecords("-");
                break;
            case FRAGMENT_LIST:
                showLog("List");
                fragment = new FragmentListRecords();
                break;
            case FRAGMENT_REPORTS:
                showLog("Reports");
                fragment = new FragmentReports();
                break;
            case FRAGMENT_PROJECTS:
                showLog("Projects");
                fragment = new FragmentProjects();
                break;
            case FRAGMENT_SETTINGS:
                showLog("Settings");
                fragment = new FragmentSettings();
                break;
        }

        // fragment_interstitial is false for the two add screens (ids 1 and 2) and true for every
        // other id, 0 included.
        if (id >= FRAGMENT_ADD_INCOME && id <= FRAGMENT_ADD_EXPENSES) {
            preferences.edit().putBoolean("fragment_interstitial", false).apply();
        } else {
            preferences.edit().putBoolean("fragment_interstitial", true).apply();
        }

        // Only ids 1 to 6 highlight a row, save current_fragment and replace the container.
        if (id >= FRAGMENT_ADD_INCOME && id <= FRAGMENT_SETTINGS) {
            setActiveLayout(id);
            preferences.edit().putInt("current_fragment", id).apply();

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);

            // In tablet landscape the toolbar keeps the app name and the swap runs without custom
            // animations. Otherwise it shows the screen's own title; for example, id 4 gives
            // title_reports from listTitles.
            if (functions.isTabletLandscape()) {
                onUpdateTitleListener.setToolbar(R.string.app_name, true);
            } else {
                ModelFragment model = listTitles.get(id);
                onUpdateTitleListener.setToolbar(model.getTitle(), false);
                transaction.setCustomAnimations(
                        R.anim.left_in,
                        R.anim.left_out,
                        R.anim.left_out,
                        R.anim.right_out);
            }

            transaction.replace(R.id.fragmentContainer, fragment);
            // commitAllowingStateLoss lets the swap go ahead even after the activity state was
            // saved, and the change may be lost if that state is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    private void intentProLicence() {
        // Opens the billing screen, sliding it up from the bottom.
        Intent intent = new Intent(activity, ActivityBilling.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    private void logOut() {
        Log.i(TAG, "logOut()");

        // The subscription key is read before the setters below zero the stored ids, because
        // updateInformationSubscriptionToLocal needs the old value.
        int fk = utilities.getFkSubscription();

        utilities.setPkUser(0);
        utilities.setFkUser(0);
        utilities.setPkSubUser(0);
        utilities.setSubscription(0);

        // The same keys are zeroed in shared preferences as well, and the stored email is cleared.
        Functions functions = new Functions(context);
        SharedPreferences.Editor editor = functions.getSharedPreferences().edit();
        editor.putInt("pk_user", 0);
        editor.putInt("fk_user", 0);
        editor.putInt("pk_sub_user", 0);
        editor.putString("email", "");
        editor.apply();

        // Recomputes the identity, the add permission and the login icon for the logged-out state.
        userPk();
        setPermissions();
        updateButtons();

        pk_project = database.getSelectedProjectPk();

        // Rows of the old subscription are detached by setting their fk_subscription to 0.
        updateInformationSubscriptionToLocal(fk);

        // The cursor is reopened on the selected project so updateProject can tell whether that
        // project still exists.
        cursor = database.getCursorByPk(
                pk_project,
                "projects",
                "pk_project");

        Log.i(TAG, "logOut: " + cursor.getCount());

        updateProject();
    }

    private void login() {
        Log.i(TAG, "login()");
        // Works as a toggle: logged-in users get the log-out confirmation, everyone else goes to
        // the login screen.
        if (utilities.isLogged()) {
            showDialogLogOut();
        } else {
            // Start login process here
            startActivityLogin();
        }
    }

    private void openLink() {
        String url = "https://shopping-expenses-web.example/";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    private void setActiveLayout(int position) {
        Log.i(TAG, "setActiveLayout()");
        // Clears every row, then colors the one for the screen. position must be 1 to 6; for
        // example, FRAGMENT_REPORTS (4) colors listLayout index 3, the reports row.
        for (int i = 0; i < listLayout.size(); i++) {
            listLayout.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
        listLayout.get(position - 1).setBackgroundColor(Color.rgb(234, 165, 72));
    }

    @SuppressLint("InflateParams")
    private void setBalance(View view) {
        FrameLayout frameBalance = view.findViewById(R.id.frameBalance);
        // Inflated without a parent and then attached with addView. The views found here are the
        // ones updateBalance and updateProgress write to.
        View layoutBalance = activity.getLayoutInflater().inflate(R.layout.balance, null);
        frameBalance.addView(layoutBalance);

        textInitialBalance = layoutBalance.findViewById(R.id.textBalanceInitial);
        textFinalBalance = layoutBalance.findViewById(R.id.textBalanceFinal);
        textIncome = layoutBalance.findViewById(R.id.textIncome);
        textIncome.setTextColor(activity.getResources().getColor(R.color.green_800));
        textExpense = layoutBalance.findViewById(R.id.textExpense);
        textExpense.setTextColor(activity.getResources().getColor(R.color.red_500));

        progressBudget = layoutBalance.findViewById(R.id.progressBudget);
    }

    private void setListTitles() {
        Log.i(TAG, "setListTitles()");
        // The order follows the screen id constants: index 0 for home through index 6 for
        // settings.
        listTitles.add(new ModelFragment(R.string.app_name, "FRAGMENT_HOME"));
        listTitles.add(new ModelFragment(R.string.title_add_income, "FRAGMENT_ADD_INCOME"));
        listTitles.add(new ModelFragment(R.string.title_add_expense, "FRAGMENT_ADD_EXPENSE"));
        listTitles.add(new ModelFragment(R.string.title_list, "FRAGMENT_LIST"));
        listTitles.add(new ModelFragment(R.string.title_reports, "FRAGMENT_REPORTS"));
        listTitles.add(new ModelFragment(R.string.title_projects, "FRAGMENT_PROJECTS"));
        listTitles.add(new ModelFragment(R.string.title_settings, "FRAGMENT_SETTINGS"));
    }

    private void setPermissions() {
        Log.i(TAG, "setPermissions()");
        // Owners and logged-out users may add. Sub-users take it from the column_add flag of their
        // sub_users row.
        if (owner == 0) {
            Log.i(TAG, "not owner");
            Cursor c =
                    database.getCursorByPk(
                            pk,
                            "sub_users",
                            "pk_sub_user");
            // The sub-user cursor is closed as soon as the flag has been read.
            canAdd = database.getBoolean(c, "column_add");
            c.close();
        } else {
            canAdd = true;
        }
    }

    private void showDialogCleanData() {
        // Show confirmation dialog
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        ImageButton imageButtonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton imageButtonCancel = dialog.findViewById(R.id.buttonClose);
        textBody.setText(getString(R.string.message_logout));
        // Second log-out dialog. OK only dismisses and logs out, keeping local data; the close
        // button runs cleanData first, then dismisses and logs out.
        imageButtonOk.setOnClickListener(v -> dismissAndLogOut(dialog, v));
        imageButtonCancel.setOnClickListener(v -> cleanDataAndLogOut(dialog, v));
    }

    private void showDialogLogOut() {
        Log.i(TAG, "showDialogLogOut()");
        // First step of log-out: OK opens the second dialog through showDialogCleanData, and close
        // only dismisses.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody = dialog.findViewById(R.id.textBody);
        ImageButton imageButtonOk = dialog.findViewById(R.id.buttonOk);
        ImageButton imageButtonCancel = dialog.findViewById(R.id.buttonClose);
        textBody.setText(R.string.question_close_session);
        imageButtonOk.setOnClickListener(v -> dismissAndShowCleanData(dialog, v));
        imageButtonCancel.setOnClickListener(v -> dismissDialogOnly(dialog, v));
    }

    private void showLog(String view) {
        Log.i(TAG, "fargment: " + view);
    }

    private void showPopupProjects() {
        Log.i(TAG, "showPopupProjects()");
        // With no projects stored, an attention dialog is shown instead of the list.
        if (database.isTableEmpty("projects")) {
            customDialog.createDialog(
                    R.string.message_attention_26,
                    "",
                    R.layout.dialog_attention);
        } else {
            int fk = utilities.getFkSubscription();
            // Only the projects of the current subscription are listed, in a ListView placed
            // inside a popup anchored to the project label.
            List<ModelProjectSelector> list = database.getListProjects(fk);
            PopupWindow popup = customDialog.buildPopupWindow(spinnerProject);

            ListView listView = new ListView(context);
            listView.setBackgroundResource(R.color.grey_300);
            AdapterProjectSelector adapter = new AdapterProjectSelector(context, list);
            listView.setAdapter(adapter);
            // Picking a row stores that project as selected, refreshes the balance and closes the
            // popup; see projectSelected.
            listView.setOnItemClickListener((parent, view, position, id) -> projectSelected(
                    list,
                    popup,
                    parent,
                    view,
                    position,
                    id));
            customDialog.displayPopup(popup, spinnerProject, listView);
        }
    }

    private void startActivityLogin() {
        Intent intent = new Intent(activity, ActivityLogin.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    private void updateButtons() {
        Log.i(TAG, "updateButtons()");
        // The login icon mirrors the session state, so it is refreshed on resume and after
        // log-out.
        if (utilities.isLogged()) {
            imageButtonLogin.setImageResource(R.drawable.circular_button_logged_on);
        } else {
            imageButtonLogin.setImageResource(R.drawable.circular_button_logged_off);
        }
    }

    private void updateInformation() {
        Log.i(TAG, "updateInformation()");
        // Delete, save project categories, save movements, sync, upload, then close the refresh
        UploadInformation uploadInformation = new UploadInformation(context);
        uploadInformation.deleteInformation(result -> saveProjectCategoryStep(uploadInformation, result));
    }

    private void updateInformationSubscriptionToLocal(int subscription) {
        // The subscription id is an int joined into each statement; rows of other subscriptions
        // are left untouched.
        database.update("UPDATE projects SET fk_subscription = 0 WHERE fk_subscription = " + subscription);

        database.update("UPDATE categories SET fk_subscription = 0 WHERE fk_subscription = " + subscription);
    }

    private void updateProgress(double expenses, double budget) {
        Log.i(TAG, "updateProgress()");
        // Progress is a percentage of the budget and stays 0 when the budget is 0 or less.
        double progress = 0;

        if (budget > 0) {
            progress = (expenses / budget) * 100;
        }

        // Colour the budget bar by the share of the budget already spent
        Drawable drawable;
        int colorId;
        // Within budget, 60 to 80 percent is yellow, above 80 up to 99 is orange, and anything
        // else is green; for example, 70 spent of 100 is yellow and 85 is orange. Spending equal
        // to or above the budget, including 0 of 0, is red.
        if (expenses < budget) {
            if (progress >= 60 && progress <= 80) {
                drawable = ContextCompat.getDrawable(context, R.drawable.progressbar_light_yellow);
                colorId = R.color.yellow_500;
            } else if (progress >= 80 && progress <= 99) {
                drawable = ContextCompat.getDrawable(context, R.drawable.progressbar_light_orange);
                colorId = R.color.orange_500;
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.progressbar_light_green);
                colorId = R.color.green_800;
            }
        } else if (budget <= expenses) {
            drawable = ContextCompat.getDrawable(context, R.drawable.progressbar_light_red);
            colorId = R.color.red_500;
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.progressbar_light_green);
            colorId = R.color.green_800;
        }

        // The old drawable's bounds are copied to the new one so it is drawn in the same area
        // straight away.
        Rect bounds = progressBudget.getProgressDrawable().getBounds();
        progressBudget.setProgressDrawable(drawable);
        progressBudget.getProgressDrawable().setBounds(bounds);
        // Max and progress take only the integer part; for example, a budget of 150.75 gives a max
        // of 150.
        progressBudget.setMax((int) budget);
        progressBudget.setProgress((int) expenses);
        // The remaining balance text takes the same color as the bar.
        textFinalBalance.setTextColor(ContextCompat.getColor(context, colorId));
    }

    private void updateProject() {
        Log.i(TAG, "updateProject()");

        // If there is no row for the selected project, default projects are inserted and the
        // selection is reread before the name is shown.
        if (cursor.getCount() == 0) {
            database.insertDefaultProjects();
            pk_project = database.getSelectedProjectPk();
            cursor = database.getCursorByPk(
                    pk_project,
                    "projects",
                    "pk_project");
        }

        spinnerProject.setText(database.getString(cursor, "project_name"));

        updateBalance();
    }

    private void updateProjectName() {
        // Keeps pk_project in step with the selection stored in the database.
        pk_project = database.getSelectedProjectPk();
        spinnerProject.setText(database.getSelectedProjectName());
    }

    private void userPk() {
        Log.i(TAG, "userPk()");
        // The owner flag and the key both come from ValidationGetPk; setPermissions needs both.
        ValidationGetPk validationGetPk = new ValidationGetPk(context);
        pk = validationGetPk.getPk();
        owner = validationGetPk.getOwner();
    }
    //</editor-fold>

    public void updateBalance() {
        Log.i(TAG, "updateBalance()");
        // Rereads the selected project first so that the sums below belong to it.
        updateProjectName();

        double initialBalance = database.getInitialBalance(pk_project);
        double totalIncome = database.getMovementsSum(pk_project, "+");
        double totalExpenses = database.getMovementsSum(pk_project, "-");

        // The budget is the initial balance plus income, and the amount left is the budget minus
        // expenses. For example, 100 initial, 50 income and 30 expenses give a budget of 150, 120
        // left and a green bar at 20 percent.
        double budget = initialBalance + totalIncome;
        double available = budget - totalExpenses;

        textInitialBalance.setText(currency.format(initialBalance));
        textIncome.setText(currency.format(totalIncome));
        textExpense.setText(currency.format(totalExpenses));
        textFinalBalance.setText(currency.format(available));

        updateProgress(totalExpenses, budget);
    }

    //<editor-fold desc="Privates lambda called methods">
    public void addIncomeClicked(View v) {
        addRecord(FRAGMENT_ADD_INCOME);
    }

    public void addExpenseClicked(View v) {
        addRecord(FRAGMENT_ADD_EXPENSES);
    }

    public void listClicked(View v) {
        displayFragment(FRAGMENT_LIST);
    }

    public void loginClicked(View v) {
        login();
    }

    public void dismissAndLogOut(Dialog d, View v) {
        d.dismiss();
        logOut();
    }

    public void cleanDataAndLogOut(Dialog d, View v) {
        cleanData();
        d.dismiss();
        logOut();
    }

    public void dismissAndShowCleanData(Dialog d, View v) {
        showDialogCleanData();
        d.dismiss();
    }

    public void dismissDialogOnly(Dialog d, View v) {
        database.getSelectedProjectPk();
        d.dismiss();
    }

    public void projectSelected(List<ModelProjectSelector> list,
                                 PopupWindow popup,
                                 AdapterView<?> parent,
                                 View view,
                                 int position,
                                 long id) {
        ModelProjectSelector model = list.get(position);
        // This local pk_project shadows the field; the field is refreshed by updateProjectName
        // once the selection is stored.
        int pk_project = model.getPkProject();
        database.setSelectedProject(pk_project);
        updateProjectName();
        updateBalance();
        popup.dismiss();
    }

    public void reportsClicked(View v) {
        displayFragment(FRAGMENT_REPORTS);
    }

    public void refreshRequested() {
        // Without a subscription (fk 0 or less) no sync runs and the spinner is just stopped.
        int id = utilities.getFkSubscription();
        if (id > 0) {
            updateInformation();
        } else {
            closeRefresh(false);
        }
    }

    public void spinnerClicked(View v) {
        showPopupProjects();
    }

    public void settingsClicked(View v) {
        displayFragment(FRAGMENT_SETTINGS);
    }

    public void proClicked(View view) {
        intentProLicence();
    }

    public void aboutClicked(View view) {
        customDialog.showDialogAbout();
    }

    /**
     * Each refresh step starts from the previous step's callback, so they run strictly in order.
     * The boolean each step passes on is not checked, so the chain goes on to closeRefresh
     * whatever it reports.
     */
    public void saveProjectCategoryStep(UploadInformation source, Boolean result) {
        source.saveProjectCategory(true, saved -> saveMovementsStep(source, saved));
    }

    public void projectsClicked(View v) {
        displayFragment(FRAGMENT_PROJECTS);
    }

    public void saveMovementsStep(UploadInformation source, Boolean result) {
        source.saveMovements(saved -> syncAll(source, saved));
    }

    public void syncAll(UploadInformation source, Boolean result) {
        // Pulls all data through Sync before the final upload step.
        new Sync(context).getAll(synced -> upInformationThenRefresh(source, synced));
    }

    public void upInformationThenRefresh(UploadInformation source, Boolean result) {
        // Last step: after the upload, closeRefresh(true) stops the spinner and reloads the
        // balance.
        source.upInformation(uploaded -> refreshAfterUpdate(uploaded));
    }

    public void websiteClicked(View v) {
        openLink();
    }

    public void refreshAfterUpdate(Boolean result) {
        closeRefresh(true);
    }
    //</editor-fold>
}
