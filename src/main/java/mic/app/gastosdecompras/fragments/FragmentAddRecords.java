/*
 * Form for entering one money movement of the sign given at construction. onCreateView builds the
 * helpers from the context saved in onAttach, reads the selected project, fills the date and time
 * with the current moment and wires the click handlers. The date and time dialogs write back into
 * the day/month/year and hour/minute/am_pm fields, and save() reads them later. save() parses and
 * checks the form, inserts through DatabaseV2, asks the host to refresh the balance, then plays a
 * rotation and, once it ends, toasts and clears the inputs.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Calendar;

import mic.app.gastosdecompras.OnUpdateBalanceListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.dialogs.time.RadialPickerLayout;
import mic.app.gastosdecompras.dialogs.time.TimePickerDialog;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.ValidationGetPk;

public class FragmentAddRecords extends Fragment {
	private static final String TAG = "FRAGMENT_ADD_RECORDS";

	/**
	 * Serves as both the rotation length and the delay before the form reset, so the reset lands
	 * when the animation finishes.
	 */
	private static final int SAVE_ANIMATION_DELAY = 250;

	private Activity activity;
	private Context context;
	private OnUpdateBalanceListener listener;
	private DatabaseV2 database;
	private Functions functions;
	private CustomDialog customDialog;

	private ImageView buttonSave;
	private EditText editAmount;
	private EditText editDescription;
	private TextView textTime;
	private TextView textDate;
	private TextView spinnerCategory;
	/**
	 * Built by setDate as the year, then two-digit month and day joined by hyphens, and replaced
	 * whole by handleDateChanged.
	 */
	private String date;
	/**
	 * Only the one-argument constructor sets this; with the no-argument constructor it stays null
	 * and is still passed to category lookups and the insert.
	 */
	private String sign;
	private int hour;
	private int minute;
	private int am_pm;
	private int day;
	private int month;
	private int year;
	/**
	 * Read once in onCreateView, so every movement saved by this fragment goes to the project
	 * selected when its view was built.
	 */
	private int fk_project;

	public FragmentAddRecords() {
		super(R.layout.fragment_add_records);
	}

	public FragmentAddRecords(String sign) {
		super(R.layout.fragment_add_records);

		this.sign = sign;
	}

	/**
	 * When the owner flag is 1, the ValidationGetPk pk goes into the fk slot and pk is 0;
	 * otherwise fk and pk come from their own getters.
	 */
	private void insertMovement(double amount, String mov_sign, String description, String date, String time, int category_pk) {
		Log.i(TAG, "insertMovement()");

		ValidationGetPk validationGetPk = new ValidationGetPk(context);
		int owner = validationGetPk.getOwner();
		int fk;
		int pk;

		if (owner == 1) {
			fk = validationGetPk.getPk();
			pk = 0; // No aplica
		} else {
			fk = validationGetPk.getFk();
			pk = validationGetPk.getPk();
		}

		database.insertMovement(amount, mov_sign, description, date, time, category_pk, fk_project, fk, pk);
	}

	public void handleTimeClick(View v) {
		showDialogTime();
	}

	/**
	 * Keeps the string and the integer parts in step, so reopening the calendar starts from the
	 * chosen date.
	 */
	public void handleDateChanged(String newDate) {
		Log.i(TAG, "newDate: " + newDate);

		date = newDate;
		day = functions.getDayInteger(newDate);
		month = functions.getMonthInteger(newDate);
		year = functions.getYearInteger(newDate);
	}

	public void handleDateClick(View v) {
		customDialog.showDialogCalendar(textDate, year, month, day,
				this::handleDateChanged);
	}

	public void handleCategoryCreateClick(View v) {
		customDialog.showDialogCategoryCreate(sign);
	}

	public void handleCategoryListClick(View v) {
		customDialog.dialogListViewCategories(sign, spinnerCategory);
	}

	public void handleSaveClick(View v) {
		save();
	}

	/**
	 * The seconds value is ignored; am_pm is recomputed from the picked hour before the time
	 * string is built.
	 */
	public void handleTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.am_pm = functions.getAmPm(this.hour);
		Log.i(TAG, "time: " + functions.getTime(this.hour, this.minute, this.am_pm));
		textTime.setText(functions.getTimeToDisplay(functions.getTime(this.hour, this.minute, this.am_pm)));
	}

	private void handleSaveAnimationEnd() {
		functions.toast(R.string.message_toast_01);

		// resetViews reads a string resource through context, so it runs only while a context is
		// held.
		if (context != null) {
			resetViews();
		}
	}

	private void resetViews() {
		editAmount.setText("");
		editDescription.setText("");
		spinnerCategory.setText(context.getString(R.string.spinner_category));

		editAmount.requestFocus();
	}

	private void save() {
		Log.i(TAG, "save()");

		// The amount is rounded as text before conversion; validations rejects a result of 0.
		String stringAmount = functions.roundString(editAmount.getText().toString());
		double amount = functions.strToDouble(stringAmount);
		// The category pk is looked up by the name shown in the spinner text together with the
		// sign; a pk of 0 is treated as no category chosen.
		int pk_category = database.getCategoryPk(spinnerCategory.getText().toString(), sign);
		String description = editDescription.getText().toString().trim();

		boolean isValid = validations(amount, pk_category, description);

		if (isValid) {
			String time = functions.getTime(hour, minute, am_pm);
			// The insert runs before updateBalance, so the refreshed balance already includes the
			// new movement.
			insertMovement(amount, sign, description, date, time, pk_category);

			listener.updateBalance();
			startAnimationSave();
		}
	}

	private void setDate() {
		day = functions.getDayInteger(functions.getDate());
		month = functions.getMonthInteger(functions.getDate());
		year = functions.getYearInteger(functions.getDate());

		date = year + "-" + functions.doubleDigit(month) + "-" + functions.doubleDigit(day);
	}

	private void setTime() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.HOUR is the 12-hour value (0 to 11) paired with AM_PM, e.g. 3 PM gives hour 3
		// and am_pm 1.
		hour = calendar.get(Calendar.HOUR);
		minute = calendar.get(Calendar.MINUTE);
		am_pm = calendar.get(Calendar.AM_PM);
		textTime.setText(functions.getTimeToDisplay(functions.getTime(hour, minute, am_pm)));
	}

	private void showDialogTime() {
		TimePickerDialog
				.newInstance(this::handleTimeSet, hour,
						minute, functions.is24HoursMode(), am_pm)
				.show(activity.getFragmentManager(), "dialog_fragment_time");
	}

	private void startAnimationSave() {
		YoYo.with(Techniques.RotateIn)
				.duration(SAVE_ANIMATION_DELAY)
				.playOn(buttonSave);

		// Posted on the main looper so the toast and view reset run on the UI thread after the
		// rotation.
		new Handler(Looper.getMainLooper())
				.postDelayed(() -> handleSaveAnimationEnd(), SAVE_ANIMATION_DELAY);
	}

	/**
	 * Checks run in order and stop at the first failure, so only one message shows; e.g. an amount
	 * of 0 with no category reports only the amount. The 20-character limit is checked on the raw
	 * amount field, not on the rounded text.
	 */
	private boolean validations(double amount, int pk_category, String description) {
		Log.i(TAG, "validations()");

		boolean result = true;

		if (amount == 0) {
			functions.toast(R.string.message_attention_01);

			result = false;

		} else if (pk_category == 0) {
			functions.toast(R.string.message_attention_02);

			result = false;

		} else if (description.contains("'")) {
			functions.toast(R.string.message_attention_19);

			result = false;

		} else if (description.length() > 200) {
			customDialog.createDialog(R.string.characters_exceeded,
					getString(R.string.add_description) + " " + "200", R.layout.dialog_attention);
			result = false;

		} else if (editAmount.length() > 20) {
			customDialog.createDialog(R.string.characters_exceeded,
					getString(R.string.add_amount) + " " + "20", R.layout.dialog_attention);
			result = false;
		}
		return result;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// Kept for showDialogTime, which needs the activity's fragment manager.
		activity = (Activity) context;
		this.context = context;
		try {
			// If the host does not implement the interface, the error is only logged and listener
			// stays unset.
			listener = (OnUpdateBalanceListener) context;
		} catch (ClassCastException e) {
			Log.e(TAG, "Can not implement FragmentAddRecords listener");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_records, container, false);

		// These helpers depend on the context stored in onAttach, which runs before this method.
		database = new DatabaseV2(context);
		fk_project = database.getSelectedProjectPk();
		customDialog = new CustomDialog(context);
		functions = new Functions(context);

		editAmount = rootView.findViewById(R.id.editAmount);
		editDescription = rootView.findViewById(R.id.editDescription);
		textTime = rootView.findViewById(R.id.textTime);
		textDate = rootView.findViewById(R.id.textDate);
		spinnerCategory = rootView.findViewById(R.id.spinnerCategory);
		ImageView buttonAddCategory = rootView.findViewById(R.id.imageAddCategory);
		buttonSave = rootView.findViewById(R.id.buttonOk);

		// setDate must run before textDate is filled from date, and setTime needs textTime already
		// found.
		setDate();
		setTime();

		textTime.setOnClickListener(this::handleTimeClick);
		textDate.setText(functions.getDateToDisplay(date));
		textDate.setOnClickListener(this::handleDateClick);
		buttonAddCategory.setOnClickListener(this::handleCategoryCreateClick);
		spinnerCategory.setOnClickListener(this::handleCategoryListClick);
		buttonSave.setOnClickListener(this::handleSaveClick);

		return rootView;
	}

	@Override
	public void onDetach() {
		// Dropped on detach so the fragment holds no reference to the departing host.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();

		// A new SetAnalytics is created on every resume.
		new SetAnalytics(context);
	}
}
