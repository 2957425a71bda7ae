/*
 * Shows the app's settings list and routes each tapped row to a screen or dialog for the profile,
 * categories, currency, date and time format, database, password, rating, about or help. On
 * creation it makes sure a preferences row exists and caches the current user's preference key.
 * That key is later used when saving date and time formats. Dialogs read and write
 * SharedPreferences, and the date and time handlers share the two format-number fields with the
 * dialog that opens them. Public static helpers forward to private handlers so that separate
 * listener objects can invoke them.
 */
package mic.app.gastosdecompras.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.listeners.SettingsCheckedChangeListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityCurrencyFormat;
import mic.app.gastosdecompras.activities.ActivityDatabase;
import mic.app.gastosdecompras.activities.ActivityEditCategories;
import mic.app.gastosdecompras.activities.ActivityHelp;
import mic.app.gastosdecompras.activities.ActivityProfile;
import mic.app.gastosdecompras.activities.DismissDialogListener;
import mic.app.gastosdecompras.activities.ListItemClickDispatcher;
import mic.app.gastosdecompras.activities.SettingsClickHandler;
import mic.app.gastosdecompras.adapters.AdapterSettings;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.models.ModelSettings;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

public class FragmentSettings extends Fragment {

	
	/**
	 * Log tag for every Log.i call in this fragment.
	 */
	private final static String TAG = "FRAGMENT_SETTINGS";	
	
	
	/**
	 * INDEX OPTIONS 
	 */
	private final static int OPTION_PROFILE = 0;
	/**
	 * Row positions as they appear when the user is logged in; show() shifts positions by one when
	 * the profile row is absent.
	 */
	private final static int OPTION_CATEGORIES = 1;
	private final static int OPTION_CURRENCY_FORMAT = 2;
	private final static int OPTION_DATE_FORMAT = 3;
	private final static int OPTION_DATABASE = 4;
	private final static int OPTION_PASSWORD = 5;
	private final static int OPTION_RATE_APP = 6;
	private final static int OPTION_ABOUT = 7;
	private final static int OPTION_HELP = 8;

	/**
	 * Obtained from Functions in onCreateView and read or written by the password and date-format
	 * dialogs.
	 */
	private SharedPreferences preferences;
	private Utilities utilities;
	private Functions functions;
	private DatabaseV2 database;
	private CustomDialog customDialog;

	/**
	 * Primary key of the preferences row for the current user or sub-user, set by getPKUser() and
	 * used by savePreferences().
	 */
	private int pk_preference;
	/**
	 * Numeric date and time format codes (1 to 3 for date, 1 or 2 for time) shared between
	 * showDialogDateFormat() and the radio handlers, so a change to one format is saved together
	 * with the current value of the other.
	 */
	private int dateFormat_num;
	private int timeFormat_num;
	/**
	 * Both set in onAttach, which the fragment lifecycle runs before onCreateView, so the helpers
	 * built there receive a non-null context.
	 */
	private Activity activity;
	private Context context;

	public FragmentSettings() {
		super(R.layout.fragment_settings);
	}

	@Override 
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates the layout here even though the constructor also names it, so the returned view
		// is the one the list is bound to.
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		customDialog = new CustomDialog(context);

		functions = new Functions(context);

		utilities = new Utilities(context);
		database = new DatabaseV2(context);

		String query = "SELECT * FROM preferences";

        Cursor c = database.getCursor(query);
        c.moveToFirst();

        // An empty preferences table gets a seed row before the per-user lookup below runs.
        if(c.getCount() == 0) {
        	database.insertPreferences(0, 0,0,0,1,0,2,0,0);
        }
        c.close(); 
        
        // Must run after the database is opened above, because it queries and may insert
        // preference rows.
        getPKUser();
        
        preferences = functions.getSharedPreferences();

		ListView listSettings = view.findViewById(R.id.listSettings);
		// The adapter's row order comes from getListSettings(), which show() relies on when
		// mapping a tapped position to an option.
		AdapterSettings adapterSettings = new AdapterSettings(context,getListSettings());
		listSettings.setAdapter(adapterSettings);
		listSettings.setOnItemClickListener(new ListItemClickDispatcher(this, 5));

		return view;		
	}


	/**
	 * Finds the preferences row for the current account and stores its key in pk_preference. An
	 * owner (getOwner() == 1) matches its own user row with fk_sub_user = 0; anyone else matches
	 * on fk_sub_user. If nothing matches, a default user and a default preference are inserted and
	 * the same query is run again before the key is read.
	 */
	private void getPKUser() {
        Log.i(TAG, "getPkUser()");


	    ValidationGetPk validationGetPk = new ValidationGetPk(context);

	    int pk = validationGetPk.getPk();
        String query;


	    if(validationGetPk.getOwner() == 1)
	        query = "SELECT * FROM preferences WHERE fk_user = " + pk + " AND fk_sub_user = 0";
	    else
            query = "SELECT * FROM preferences WHERE fk_sub_user = " + pk;

        Cursor c = database.getCursor(query);

        if(!c.moveToFirst()){
            database.insertDefaultUser(database);
            database.insertDefaultPreference(database, 0);

            // The first cursor is closed before re-querying so that only one cursor stays open at
            // a time.
            c.close();
            c = database.getCursor(query);
            c.moveToFirst();
        }

	    pk_preference = database.getInteger(c, "pk_preference");

	    c.close();
    }

	
	/**
	 * Skipped when the host activity is finishing, so no dialog is built for a window that is
	 * going away.
	 */
	private void showDialogRateApp(){
		if(!activity.isFinishing()){
			Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app);

			ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
			ImageButton buttonCancel = dialog.findViewById(R.id.buttonClose);

			buttonOk.setOnClickListener(v -> openRateAppPage(dialog, v));
			buttonCancel.setOnClickListener(new DismissDialogListener(dialog, 19));

        }					
	}

    /**
     * Tries the store app's market: scheme first; if no activity handles it,
     * ActivityNotFoundException triggers the web-store URL instead. The dialog is dismissed in
     * both cases.
     */
    private void openRateAppPage(Dialog dialog, View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
        }
        catch ( ActivityNotFoundException anfe ) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));

        }

        dialog.dismiss();
    }


	private void showDialogPassword(){
        Log.i(TAG, "showDialogPassword()");
		if(!activity.isFinishing()){

			Dialog dialog = customDialog.buildDialog(R.layout.dialog_password);

			// The saved password is used to prefill both fields only when protection is enabled;
			// otherwise both fields start disabled.
			boolean enabled = preferences.getBoolean("password_enabled", false);
			String password = preferences.getString("password", "");

			CheckBox check = dialog.findViewById(R.id.checkEnabled);
			final EditText password1 = dialog.findViewById(R.id.editPassword1);
			final EditText password2 = dialog.findViewById(R.id.editPassword2);
			ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
			ImageButton buttonCancel = dialog.findViewById(R.id.buttonClose);

			if(enabled) {
				check.setChecked(true);
				password1.setText(password);
				password2.setText(password);
			} else {
				password1.setEnabled(false);
				password2.setEnabled(false);
			}

			// Keeps both fields editable only while the checkbox is ticked.
			check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                password1.setEnabled(isChecked);
                password2.setEnabled(isChecked);
            });

			buttonOk.setOnClickListener(new SettingsClickHandler(this, password1, check, password2, dialog));
			buttonCancel.setOnClickListener(new DismissDialogListener(dialog, 21));

        }					
	}


	/**
	 * Stores the chosen date pattern string, updates dateFormat_num and saves it with the current
	 * time format. For example, picking radioDate2 while timeFormat_num is 1 calls
	 * savePreferences(2, 1). Ids not listed leave everything unchanged.
	 */
	private void onDateFormatChecked(RadioGroup group, int checkedId){
		switch(checkedId){
		case R.id.radioDate1:
			preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
			dateFormat_num = 1;
			savePreferences(1,timeFormat_num);
			break;
			
		case R.id.radioDate2:
			preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
			dateFormat_num = 2;
			savePreferences(2,timeFormat_num);
			break;
			
		case R.id.radioDate3:
			preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
			dateFormat_num = 3;
			savePreferences(3,timeFormat_num);
			break;
		}		
	}	

	
	/**
	 * Mirror of onDateFormatChecked for the time format: radioTime2 with dateFormat_num 3 saves
	 * (3, 2).
	 */
	private void onTimeFormatChecked(RadioGroup group, int checkedId){
		switch(checkedId){
		case R.id.radioTime1:
			preferences.edit().putString("time_format", "12:00 pm").apply();
			timeFormat_num = 1;
			savePreferences(dateFormat_num,1);
			break;

		case R.id.radioTime2:
			preferences.edit().putString("time_format", "24:00 hrs").apply();
			timeFormat_num = 2;
			savePreferences(dateFormat_num,2);
			break;
		}		
	}

    /**
     * Checks run in order: non-empty, no spaces, then both entries equal. An empty entry and one
     * containing a space show the same attention message. On any failure the dialog stays open so
     * the user can retry; only a valid match stores the password and closes it.
     */
    private void onPasswordOkClicked(EditText edit1, CheckBox check, EditText edit2, Dialog dialog, View v) {
        String password1 = edit1.getText().toString();
        String password2 = edit2.getText().toString();

        if(check.isChecked()){
            if(!password1.equals("")) {

                if(!password1.contains(" ")) {

                    if(password1.equals(password2)) {
                        preferences.edit().putBoolean("password_enabled", true).apply();
                        preferences.edit().putString("password", password1).apply();

                        customDialog.createDialog(R.string.message_information_03,"",R.layout.dialog_information);
                        dialog.dismiss();

                    } else {
                        customDialog.createDialog(R.string.password_not_match,"",R.layout.dialog_attention);
                    }

                } else {
                    customDialog.createDialog(R.string.message_attention_08,"",R.layout.dialog_attention);

                }

            } else {
                customDialog.createDialog(R.string.message_attention_08,"",R.layout.dialog_attention);

            }

        } else {

            dialog.dismiss();
            preferences.edit().putBoolean("password_enabled", false).apply();
            preferences.edit().putString("password", "").apply();

        }

    }

	
	/**
	 * Writes the pair to the database row found by getPKUser() and then hands the same values to
	 * Utilities.
	 */
	private void savePreferences(int dateFormat, int timeFormat) {
        Log.i(TAG, "savePreferences()");

		database.updatePreferencesFormat(pk_preference, dateFormat, timeFormat);
		utilities.setTimeFormat(timeFormat);
		utilities.setDateFormat(dateFormat);
			
	}
	
	private void showDialogAbout(){
        Log.i(TAG, "setOptionAbout()");
		
		if(!activity.isFinishing()){
			customDialog.showDialogAbout();            
        }		
	}
	
	
	private void startActivityProfile(){				
		Intent intent = new Intent(activity, ActivityProfile.class);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);			
	}

    private void startActivityHelp(){
        Intent intent = new Intent(activity, ActivityHelp.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startActivityEditCategories(){
        Intent intent = new Intent(activity, ActivityEditCategories.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startActivityCurrencyFormat(){
        Intent intent = new Intent(activity, ActivityCurrencyFormat.class);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);			
	}

	
	private void startActivityDatabase(){
        Log.i(TAG, "setOptionDatabase()");

		Intent intent = new Intent(activity, ActivityDatabase.class);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);								
	}


	@SuppressLint("NonConstantResourceId")
	private void showDialogDateFormat(){
		
		if(!activity.isFinishing()){
			
			// The stored strings decide which radio buttons start checked; the numeric codes
			// default to 0 when they were never saved.
			String date = preferences.getString("date_format", "dd/mm/yyyy");
			dateFormat_num = preferences.getInt("date_format_num", 0);

			String time = preferences.getString("time_format", "12:00 pm");
			timeFormat_num = preferences.getInt("time_format_num", 0);

			Dialog dialog = customDialog.buildDialog(R.layout.dialog_date_format);

			RadioGroup radioDate = dialog.findViewById(R.id.radioDate);
			RadioGroup radioTime = dialog.findViewById(R.id.radioTime);
			ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);



			// Checks are applied before the listeners are attached below, so presetting the
			// buttons does not trigger a save.
			if(date.equals("dd/mm/yyyy"))
				radioDate.check(R.id.radioDate1);

			if(date.equals("mm/dd/yyyy"))
				radioDate.check(R.id.radioDate2);

			if(date.equals("yyyy/mm/dd"))
				radioDate.check(R.id.radioDate3);



			if(time.equals("12:00 pm"))
				radioTime.check(R.id.radioTime1);

			if(time.equals("24:00 hrs"))
				radioTime.check(R.id.radioTime2);


			// The second argument tells the shared listener class whether this group is the date
			// group (0) or the time group (1).
			radioDate.setOnCheckedChangeListener(new SettingsCheckedChangeListener(this, 0));

			radioTime.setOnCheckedChangeListener(new SettingsCheckedChangeListener(this, 1));

			buttonOk.setOnClickListener(new DismissDialogListener(dialog, 20));

		}			
	}
	
	
	/**
	 * Static entry points for listener classes; those taking a FragmentSettings forward to its
	 * private handler, and the rest only dismiss the given dialog.
	 */
	public static void dismissHelpDialog(Dialog dialog, View v) {
		dialog.dismiss();
	}

	public static void rateAppClicked(FragmentSettings settings, Dialog dialog, View v) {
		settings.openRateAppPage(dialog, v);
	}

	public static void timeFormatChecked(FragmentSettings settings, RadioGroup group, int checkedId) {
		settings.onTimeFormatChecked(group, checkedId);
	}

	public static void dateFormatChecked(FragmentSettings settings, RadioGroup group, int checkedId) {
		settings.onDateFormatChecked(group, checkedId);
	}

	public static void dismissDateFormatDialog(Dialog dialog, View v) {
		dialog.dismiss();
	}

	public static void dismissRateAppDialog(Dialog dialog, View v) {
		dialog.dismiss();
	}

	public static void passwordOkClicked(FragmentSettings settings, EditText edit1, CheckBox check, EditText edit2, Dialog dialog, View v) {
		settings.onPasswordOkClicked(edit1, check, edit2, dialog, v);
	}

	public static void settingClicked(FragmentSettings settings, AdapterView<?> av, View view, int pos, long id) {
		settings.onSettingClicked(av, view, pos, id);
	}

	public static void dismissPasswordDialog(Dialog dialog, View v) {
		dialog.dismiss();
	}


	/**
	 * On a landscape tablet, help is shown by inflating the help layout into the dialog's frame
	 * container rather than opening a separate activity.
	 */
	private void showDialogHelp() {
        Log.i(TAG, "showDialogHelp()");
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet);

		TextView textTitleDialog = dialog.findViewById(R.id.titleDialog);
		ViewGroup contentDialog = dialog.findViewById(R.id.frameContainer);

		activity.getLayoutInflater().inflate(R.layout.fragment_help, contentDialog);

		ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
		textTitleDialog.setText(functions.getstr(R.string.title_help));

		buttonOk.setOnClickListener(new DismissDialogListener(dialog, 18));

	}


	private void onSettingClicked(AdapterView<?> av, View view, int pos, long id){
		show(pos);
	}


	/**
	 * When the user is not logged in, the profile row is left out of the list, so every position
	 * is shifted up by one to line up with the OPTION constants. For example, tapping the first
	 * row while logged out gives pos 0, which becomes 1 and opens categories. Positions beyond
	 * OPTION_HELP match no case and do nothing.
	 */
	private void show(int pos) {
		if(!utilities.isLogged()) pos++;
		
		switch(pos){			
		case OPTION_PROFILE:		startActivityProfile();		break;
		case OPTION_CATEGORIES: 	startActivityEditCategories();	break;
		case OPTION_CURRENCY_FORMAT:startActivityCurrencyFormat();	break;
		case OPTION_DATE_FORMAT: 	showDialogDateFormat();		break;
		case OPTION_DATABASE: 		startActivityDatabase();	break;
		case OPTION_PASSWORD: 		showDialogPassword();		break;
		case OPTION_RATE_APP: 		showDialogRateApp();		break;
		case OPTION_ABOUT:			showDialogAbout();			break;
			
		case OPTION_HELP: 
			
			if(functions.isTabletLandscape())
				showDialogHelp();
			else 
				startActivityHelp(); 
			
			break;					
		}	
	}

	
	private void addSetting(List<ModelSettings> listSettings, int icon, int title, int description){
		listSettings.add(new ModelSettings(icon,title,description));
	}


	/**
	 * Row order here must match the OPTION constants, since show() maps positions to options by
	 * index. The profile row is added only for logged-in users, which gives nine rows when logged
	 * in and eight when not.
	 */
	private List<ModelSettings> getListSettings(){
		List<ModelSettings> listSettings = new ArrayList<>();


		if(utilities.isLogged())
			addSetting(listSettings, R.drawable.settings_profile, R.string.title_profile,R.string.settings_profile);

		addSetting(listSettings, R.drawable.settings_categories, R.string.title_categories,R.string.settings_categories);
		addSetting(listSettings, R.drawable.settings_currency, R.string.dialog_currency_format,R.string.settings_currencies);
		addSetting(listSettings, R.drawable.settings_date_time, R.string.dialog_date_format,R.string.settings_date_time);
		addSetting(listSettings, R.drawable.settings_database, R.string.dialog_database,R.string.settings_database);
		addSetting(listSettings, R.drawable.settings_password, R.string.dialog_password,R.string.settings_password);
		addSetting(listSettings, R.drawable.settings_rate, R.string.dialog_rate,R.string.settings_rate);
		addSetting(listSettings, R.drawable.settings_about, R.string.dialog_about,R.string.settings_about);
		addSetting(listSettings, R.drawable.settings_help, R.string.title_help,R.string.settings_help);

		return listSettings;
	}


	@Override 
	public void onAttach(@NonNull Context context){
		super.onAttach(context);
		// The cast assumes the host context is an Activity; any other context would throw
		// ClassCastException here.
		this.activity = (Activity) context;
		this.context = context;
    }	
		
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A new SetAnalytics is constructed each time the fragment resumes.
		new SetAnalytics(context);
	}
}
