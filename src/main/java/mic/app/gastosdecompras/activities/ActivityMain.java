/*
 * Hosts the app's main screen. On creation it checks and seeds the local database, then lays out a
 * home fragment either alone (phone or portrait) or as a menu beside a detail pane (tablet
 * landscape), and starts ads and billing. The billing result feeds checkSubscription: a purchase,
 * or a subscription row that is still active, starts a chain of callbacks that syncs data with the
 * server, refreshes the balance and may upload a monthly server backup. Shared preferences carry
 * state between these steps, notably "current_fragment" for the screen shown and the backup month
 * and year keys.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import launcher.init.ActivityInitializer;
import mic.app.gastosdecompras.OnUpdateBalanceListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.ads.BannerManager;
import mic.app.gastosdecompras.ads.InterstitialManager;
import mic.app.gastosdecompras.files.BackupManager;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.files.FileManager;
import mic.app.gastosdecompras.fragments.FragmentAddRecords;
import mic.app.gastosdecompras.fragments.FragmentHome;
import mic.app.gastosdecompras.fragments.FragmentListRecords;
import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.fragments.FragmentSettings;
import mic.app.gastosdecompras.google.Billing;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.json.BackupsServer;
import mic.app.gastosdecompras.json.Sync;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.SetUserPreference;
import mic.app.gastosdecompras.utils.Utilities;

/**
 * Fragments reach the activity through the two listener interfaces; setToolbar and updateBalance
 * are the overridden callbacks they call.
 */
public class ActivityMain extends FragmentActivity implements FragmentHome.OnUpdateTitleListener, OnUpdateBalanceListener {

    // Objects
    private Functions functions;
    private Utilities utilities;
    /**
     * Obtained from Functions in onCreate; it holds current_fragment, the backup bookkeeping keys,
     * the subscription click date and the interstitial and automatic-backup toggles read here.
     */
    private SharedPreferences preferences;
    /**
     * Both ad managers stay null until startBilling runs, which is why the lifecycle methods and
     * restoreFragmentHome check them for null.
     */
    private BannerManager bannerManager;
    private InterstitialManager interstitialManager;

    // Variables
    private Fragment fragment;
    /**
     * Assigned only in the tablet-landscape branch of setFragments; updateBalance dereferences it
     * only when Functions reports tablet landscape.
     */
    private FragmentHome fragmentHome;
    private static final String TAG = "ACTIVITY_MAIN";
    /**
     * Empty until the subscription-ended dialog is acknowledged; showDialogFinishSubscription
     * builds its dialog only while the stored value is empty.
     */
    private String dateClickSubscription = "";
    /**
     * doubleBackToExitPressedOnce stays true for 2000 ms after a first qualifying back press, and
     * a second press in that window exits.
     */
    private boolean isTabletLandscape, doubleBackToExitPressedOnce = false;
    /**
     * Value of the subscription row's finish column that counts as active; any other value is
     * treated as finished.
     */
    private static final int HAS_SUBSCRIPTION = 0;

    // Views
    private TextView textTitle;
    private ImageView imageGoBack;

    // Constant values
    private static final int FRAGMENT_HOME = 0;
    /**
     * Screen codes stored in the current_fragment preference; updateFragmentScreenTablet maps them
     * back to fragments, and FRAGMENT_HOME (0) has no case there, so it leaves the detail pane
     * unchanged.
     */
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS = 4;
    private static final int FRAGMENT_PROJECTS = 5;
    private static final int FRAGMENT_SETTINGS = 6;

    // PRIVATE METHODS

    private void checkSubscription(boolean hasPurchased) {
        // A purchase reported by billing goes straight to sync. Otherwise the user's subscriptions
        // row, looked up by fk_user, decides: finish equal to 0 syncs, and any other value or no
        // row at all only logs.
        Log.i(TAG, "checkSubscription(): ");
        if (hasPurchased) {
            showDialogSync();
        } else {
            DatabaseV2 db = new DatabaseV2(ActivityMain.this);
            Cursor c = db.getCursorByPk(utilities.getPkUser(), "subscriptions", "fk_user");
            if (c.moveToFirst()) {
                if (db.getInteger(c, "finish") == HAS_SUBSCRIPTION) {
                    showDialogSync();
                } else {
                    Log.i(TAG, "Subscription is finished!");
                }
            } else {
                Log.i(TAG, "Cursor doesn't move!");
            }
        }
    }

    /**
     * Uploads only while db.finishSubscription() returns false. The first upload happens
     * unconditionally; later ones compare the saved year and month with today's. Example: saved
     * year Y, month 11, and today year Y+1, month 1, uploads because the year is greater; saved
     * month 3 of the current year, with today also in month 3, skips.
     */
    private void createNewBackupServer() {
        DatabaseV2 db = new DatabaseV2(this);
        boolean hasFinish = db.finishSubscription();
        if (!hasFinish) {
            // Captured before the upload, so the callback records the month and year of the day
            // the upload began.
            String date = functions.getDate();
            boolean firstBackup = preferences.getBoolean("first_backup", true);
            Log.i(TAG, "first_backup " + firstBackup);
            if (firstBackup) {
                new BackupsServer(this).uploadBackup(utilities.getEmail(), result -> onFirstBackupUploaded(date, result));
            } else {
                // Both keys default to 0, so any real year compares greater and a missing record
                // triggers an upload.
                int lastBackup = preferences.getInt("last_month_backup", 0);
                int yearBackup = preferences.getInt("year_month_backup", 0);
                // Upload at most once per month
                if (yearBackup < functions.getYearInteger(date) ||
                        lastBackup < functions.getMonthInteger(date) && yearBackup == functions.getYearInteger(date)) {
                    new BackupsServer(this).uploadBackup(utilities.getEmail(), result -> onBackupUploaded(date, result));
                }
            }
        }
    }

    /**
     * The result flag is not read: month, year and first_backup are stored whichever way the
     * upload went, so the next attempt waits for a later month.
     */
    private void onFirstBackupUploaded(String date, Boolean success) {
        preferences.edit().putInt("last_month_backup", functions.getMonthInteger(date)).apply();
        preferences.edit().putInt("year_month_backup", functions.getYearInteger(date)).apply();
        preferences.edit().putBoolean("first_backup", false).apply();
    }

    /**
     * Same bookkeeping as onFirstBackupUploaded, without touching first_backup.
     */
    private void onBackupUploaded(String date, Boolean success) {
        preferences.edit().putInt("last_month_backup", functions.getMonthInteger(date)).apply();
        preferences.edit().putInt("year_month_backup", functions.getYearInteger(date)).apply();
    }

    /**
     * setToolbarTitle makes the arrow unclickable while home is shown, so this fires only from
     * another screen.
     */
    void onGoBackClick(View v) {
        restoreFragmentHome();
    }

    /**
     * Callback from SetUserPreference; a false result leaves the fragments laid out in onCreate as
     * they are.
     */
    void onDatabaseOpened(Boolean success) {
        if (success) setFragments();
    }

    /**
     * Saving the date makes showDialogFinishSubscription skip the dialog on every later launch.
     */
    private void onFinishSubscriptionClick(Dialog dialog, View v) {
        dateClickSubscription = functions.getDate();
        preferences.edit().putString("click_date_subscription", dateClickSubscription).apply();
        dialog.dismiss();
    }

    /**
     * Last link of the sync chain: refreshes the balance, calls onResume so analytics and banner
     * resume run again, tries a server backup, then dismisses the loading dialog.
     */
    private void onSyncFinished(Dialog dialog, Boolean success) {
        updateBalance();
        onResume();
        createNewBackupServer();
        dialog.dismiss();
    }

    void onInformationUploaded(UploadInformation uploadInformation, Dialog dialog, Boolean success) {
        uploadInformation.upInformation(result -> onSyncFinished(dialog, result));
    }

    void onSyncAllFetched(UploadInformation uploadInformation, Dialog dialog, Boolean success) {
        new Sync(ActivityMain.this).getAll(result -> onInformationUploaded(uploadInformation, dialog, result));
    }

    /**
     * The same UploadInformation instance and loading dialog are passed down every step, so the
     * final step can dismiss that dialog.
     */
    void onMovementsSaved(UploadInformation uploadInformation, Dialog dialog, Boolean success) {
        uploadInformation.saveMovements(result -> onSyncAllFetched(uploadInformation, dialog, result));
    }

    /**
     * The chain runs deleteInformation, saveProjectCategory, saveMovements, Sync.getAll and
     * upInformation in that order, then onSyncFinished; each handler starts the next call without
     * checking the previous result flag.
     */
    void onProjectCategorySaved(UploadInformation uploadInformation, Dialog dialog, Boolean success) {
        uploadInformation.saveProjectCategory(false, result -> onMovementsSaved(uploadInformation, dialog, result));
    }

    /**
     * hasPurchased decides whether checkSubscription skips the local subscription lookup.
     */
    void onBillingStarted(boolean hasPurchased) {
        Log.i(TAG, "startBilling(): " + hasPurchased);
        checkSubscription(hasPurchased);
    }

    /**
     * Replaces the phone container with a fresh home and titles the toolbar as home, which on
     * phones also stores FRAGMENT_HOME. If the fragment_interstitial preference is on and ads are
     * set up, it then shows an interstitial.
     */
    private void restoreFragmentHome() {
        Log.i(TAG, "restoreFragment()");
        FragmentHome fragmentHome = new FragmentHome();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setReorderingAllowed(true);
        ft.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.right_out, R.anim.left_out);
        ft.replace(R.id.fragmentContainer, fragmentHome);
        // Allows the commit after the activity's state has been saved, as can happen from a
        // callback; that state change may then be lost on restore.
        ft.commitAllowingStateLoss();
        setToolbarTitle(R.string.app_name, true);

        boolean fragmentInterstitial = preferences.getBoolean("fragment_interstitial", false);
        if (fragmentInterstitial && interstitialManager != null) {
            interstitialManager.showInterstitial();
        }
    }

    /**
     * In tablet landscape, home goes into the menu frame and the last detail screen is restored
     * into fragmentContainer. Otherwise home fills fragmentContainer and current_fragment resets
     * to home. Called from onCreate, onConfigurationChanged and onDatabaseOpened.
     */
    private void setFragments() {
        Log.i(TAG, "setFragments()");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setReorderingAllowed(true);
        if (isTabletLandscape) {
            fragmentHome = new FragmentHome();
            fragment = fragmentHome;
            ft.replace(R.id.frameMenu, fragmentHome, "FRAGMENT_MENU");
            // Its own transaction is committed before this one, so the detail pane's replace is
            // queued ahead of the menu's.
            updateFragmentScreenTablet();
        } else {
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            fragment = new FragmentHome();
            ft.replace(R.id.fragmentContainer, fragment);
        }
        ft.commitAllowingStateLoss();
        setToolbarTitle(R.string.app_name, true);
    }

    private void setTabletLandscape() {
        // True only when the isTablet resource is true and the current orientation is landscape.
        isTabletLandscape = (getResources().getBoolean(R.bool.isTablet)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void showDialogFinishSubscription() {
        // Once OK stores a click date, this check fails on every later call and no dialog is
        // built.
        dateClickSubscription = preferences.getString("click_date_subscription", "");
        if (dateClickSubscription.equals("")) {
            CustomDialog customDialog = new CustomDialog(this);
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention);
            ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
            TextView textAttention = dialog.findViewById(R.id.textLine1);
            textAttention.setText(R.string.subscription_ended_message);
            buttonOk.setOnClickListener(b -> onFinishSubscriptionClick(dialog, b));
        }
    }

    /**
     * Starts the sync chain with deleteInformation; the loading dialog built here is dismissed
     * only in onSyncFinished.
     */
    private void showDialogSync() {
        Log.i(TAG, "showDialogSync()");
        UploadInformation uploadInformation = new UploadInformation(this);
        CustomDialog customDialog = new CustomDialog(this);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_loading);
        uploadInformation.deleteInformation(result -> onProjectCategorySaved(uploadInformation, dialog, result));
    }

    /**
     * Creates the banner and interstitial managers, then starts Billing, whose callback is
     * onBillingStarted.
     */
    private void startBilling() {
        bannerManager = new BannerManager(this);
        bannerManager.initializeAdMob();
        bannerManager.setBanner(R.string.id_banner_main);

        interstitialManager = new InterstitialManager(this);
        interstitialManager.requestNewInterstitial(R.string.id_interstitial);

        new Billing(this, this::onBillingStarted);
    }

    /**
     * Reads the saved screen code and replaces fragmentContainer with a new instance of that
     * screen. Codes 1 and 2 both open FragmentAddRecords, with "+" and "-" respectively. Home, -1
     * (nothing saved) or any other value matches no case, and the container is left as is.
     */
    private void updateFragmentScreenTablet() {
        Log.i(TAG, "updateLastFragment()");
        Fragment fragmentNew = null;
        int selectedFragment = preferences.getInt("current_fragment", -1);

        switch (selectedFragment) {
            case FRAGMENT_ADD_INCOME:
                fragmentNew = new FragmentAddRecords("+");
                break;
            case FRAGMENT_ADD_EXPENSES:
                fragmentNew = new FragmentAddRecords("-");
                break;
            case FRAGMENT_LIST:
                fragmentNew = new FragmentListRecords();
                break;
            case FRAGMENT_REPORTS:
                fragmentNew = new FragmentReports();
                break;
            case FRAGMENT_SETTINGS:
                fragmentNew = new FragmentSettings();
                break;
            case FRAGMENT_PROJECTS:
                fragmentNew = new FragmentProjects();
                break;
        }

        if (fragmentNew != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setReorderingAllowed(true);
            ft.replace(R.id.fragmentContainer, fragmentNew);
            ft.commitAllowingStateLoss();
        }
    }

    // PUBLIC METHODS

    @Override
    public void onBackPressed() {
        // In tablet landscape, or on the phone home screen, leaving takes two back presses within
        // 2000 ms. On any other phone screen, back returns to home instead.
        if (isTabletLandscape || preferences.getInt("current_fragment", 0) == FRAGMENT_HOME) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                functions.toast(R.string.message_toast_10);

                // Clears the flag after 2 seconds, so a later lone press only shows the toast
                // again.
                new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
            }
        } else {
            restoreFragmentHome();
        }
    }

    /**
     * Reinflates the layout in place, rebinds the title and back views, recomputes
     * isTabletLandscape and lays the fragments out again. A landscape change on a non-tablet
     * leaves isTabletLandscape unchanged.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged()");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .remove(fragment).commitAllowingStateLoss();
        }
        setContentView(R.layout.activity_main);
        // The new layout has its own title and back arrow.
        textTitle = findViewById(R.id.textTitle);
        imageGoBack = findViewById(R.id.imageGoBack);
        imageGoBack.setOnClickListener(v -> onGoBackClick(v));
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                isTabletLandscape = true;
            }
        } else {
            isTabletLandscape = false;
        }
        setFragments();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityInitializer.init(this);
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        functions = new Functions(this);
        utilities = new Utilities(this);
        preferences = functions.getSharedPreferences();

        textTitle = findViewById(R.id.textTitle);
        imageGoBack = findViewById(R.id.imageGoBack);
        imageGoBack.setOnClickListener(v -> onGoBackClick(v));

        // Before openDatabase: its SetUserPreference callback may lay out the fragments at once.
        setTabletLandscape();
        openDatabase();
        // Runs whether or not the onDatabaseOpened callback also calls setFragments.
        setFragments();
        startBilling();

        // The finish dialog is considered only for a logged-in user whose stored finish value is
        // 1.
        if (utilities.getFinish() == 1 && utilities.isLogged()) {
            showDialogFinishSubscription();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (bannerManager != null) bannerManager.setDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        if (bannerManager != null) bannerManager.setPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // A new SetAnalytics is created on every resume, including the direct call from
        // onSyncFinished.
        new SetAnalytics(this);
        if (bannerManager != null) bannerManager.setResume();
    }

    /**
     * Verifies the table columns first. A database that still has the movimientos table goes to
     * ActivityUpdateTables; otherwise defaults are inserted only when both categories and projects
     * are empty. It then calls setPreferencesFkUserZero and loads the user preference with
     * onDatabaseOpened as callback. Finally it runs an automatic local backup if that is enabled
     * and cleans the backup and temporary folders.
     */
    public void openDatabase() {
        Log.i(TAG, "openDatabase()");
        DatabaseV2 db = new DatabaseV2(this);
        db.verifyColumns();
        boolean isOldDatabase = db.isTableExists("movimientos");
        if (isOldDatabase) {
            Intent intent = new Intent(this, ActivityUpdateTables.class);
            // The rest of this method still runs after the update activity is started.
            startActivity(intent);
        } else {
            boolean emptyCategories = db.isTableEmpty("categories");
            boolean emptyProjects = db.isTableEmpty("projects");
            if (emptyCategories && emptyProjects) {
                db.insertDefault();
            }
        }
        db.setPreferencesFkUserZero();

        new SetUserPreference(this, this::onDatabaseOpened);
        if (preferences.getBoolean("automatic_backup", false)) new BackupManager(this).createAutomaticBackup();

        FileManager fileManager = new FileManager(this);
        fileManager.cleanFolderBackups();
        fileManager.cleanFolderTemporary();
    }

    @Override
    public void setToolbar(int textId, boolean showHome) { setToolbarTitle(textId, showHome); }
    /**
     * showHome true shows the app icon and disables the arrow; false shows the back arrow and
     * makes it clickable.
     */
    public void setToolbarTitle(int textId, boolean showHome) {
        textTitle.setText(textId);
        if (showHome) {
            // In tablet landscape home stays beside the current screen, which is kept for the restore.
            if (!isTabletLandscape) preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            imageGoBack.setClickable(false);
            imageGoBack.setImageResource(R.drawable.icon_shopping_expenses);
        } else {
            imageGoBack.setClickable(true);
            imageGoBack.setImageResource(R.drawable.image_go_back);
        }
    }

    @Override
    public void updateBalance() {
        Log.i(TAG, "ActivityMain -> update()");
        if (functions.isTabletLandscape()) {
            fragmentHome.updateBalance();
        }
    }
}
