/*
 * Shows the current subscription's projects in a list backed by a database cursor, and lets the
 * user select, edit or delete a project from a popup menu, add one with a dialog, or pull to sync
 * with the server. The cursor field is shared state: a list tap moves it to the tapped row,
 * popupMenu reads pk_project from it, and the edit dialog later reads the name and balance from
 * that same row. Add, update and delete permissions are reloaded on every resume. Pull-to-refresh
 * runs a chain of asynchronous callbacks that ends in closeRefresh.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdecompras.OnUpdateBalanceListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.adapters.AdapterImageText;
import mic.app.gastosdecompras.adapters.AdapterProjects;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.json.GetData;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.models.ModelImageText;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;
import mic.app.gastosdecompras.utils.ValidationGetPk;

public class FragmentProjects extends Fragment{
	private static final String TAG = "FRAGMENT_PROJECTS";
	private final static int ACTION_SELECT = 0;
	private final static int ACTION_UPDATE = 1;
	private final static int ACTION_DELETE = 2;
	private Context context;
	private ListView listProjects;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Holds the projects of the subscription. setListAdapter, updateAdapter and the select action
	 * replace it, a list tap repositions it, and onDestroy closes whichever one is current.
	 */
	private Cursor cursor;
	private int fk_subscription;
	private int pk;
	/**
	 * A value of 0 makes setPermissions load the add, update and delete flags from the sub_users
	 * row. Any other value leaves the flags as they are.
	 */
	private int owner;
	/**
	 * Set by popupMenu from the tapped row and read by doActions. Methods that take a pk_project
	 * parameter use their own value instead.
	 */
	private int pk_project;
	/**
	 * The three permission flags start true and change only in setPermissions, when owner is 0.
	 */
	private boolean canAdd = true;
	private boolean canUpdate = true;
	private boolean canDelete = true;
	private CustomDialog customDialog;
	private DatabaseV2 database;
	private Functions functions;
	private AdapterProjects adapterProjects;
	private OnUpdateBalanceListener listener;
	/**
	 * These point at the fields of the edit dialog built most recently, which save and validations
	 * read.
	 */
	private EditText editProjectName;
	private EditText editInitialBalance;

	public FragmentProjects() {
		super(R.layout.fragment_projects);
	}

	private List<ModelImageText> getListPopup(){
		List<ModelImageText> list = new ArrayList<>();
		list.add(new ModelImageText(context.getString(R.string.select), R.drawable.menu_select));
		list.add(new ModelImageText(context.getString(R.string.update), R.drawable.menu_edit));
		list.add(new ModelImageText(context.getString(R.string.delete), R.drawable.menu_delete));
		return list;
	}
	
	/**
	 * The refresh chain calls this with the download result, and refreshProjects calls it with
	 * false when no one is logged in. Only true reloads the cursor.
	 */
	public void closeRefresh(boolean update){
		refreshLayout.setRefreshing(false);
		refreshLayout.cancelLongPress();
		if (update) {
			updateAdapter();
		}
	}
	
	/**
	 * The menu row position is used directly as the action, so the entry order in getListPopup must
	 * stay select, update, delete to match ACTION_SELECT 0, ACTION_UPDATE 1 and ACTION_DELETE 2.
	 */
	public void doActions(int action, View v) {
		Log.i(TAG, "doActions()");
		switch (action) {
			case ACTION_SELECT://SELECT
				// The selection is written to the database first, so the reloaded cursor shows the
				// new selected project before the host recalculates the balance.
				database.setSelectedProject(pk_project);
				cursor = database.getCursorProjectsBySubscription();
				adapterProjects.changeCursor(cursor);
				listenerUpdate();
				break;
			case ACTION_UPDATE://UPDATE
				if (canUpdate) {
					showDialogUpdate(pk_project);
				} else {
					customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_UPDATE", R.layout.dialog_attention);
				}
				break;
			case ACTION_DELETE://DELETE
				if (canDelete) {
					showDialogDelete(pk_project, v);
				} else {
					customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_DELETE", R.layout.dialog_attention);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.context = context;
		// If the host activity does not implement the interface, listener stays null.
		// listenerUpdate skips the callback in that case, so the fragment still runs.
		try {
			listener = (OnUpdateBalanceListener) context;
		} catch(ClassCastException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e(TAG, "Can not implement FragmentProjects listener: " + e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onDetach() {
		// Clearing the listener here keeps balance callbacks from reaching an activity that is no
		// longer attached.
		listener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_projects, container, false);
		// These helpers are built before userPk and setListAdapter because both query the
		// database. The context they use is already set, since onAttach runs before onCreateView.
		customDialog = new CustomDialog(context);
		database = new DatabaseV2(context);
		functions = new Functions(context);
		
		getListPopup();
		TextView newProject = view.findViewById(R.id.textNewProject);
		listProjects = view.findViewById(R.id.listProjects);
		refreshLayout = view.findViewById(R.id.refreshLayout);
		
		userPk();
		setListAdapter();
		
		listProjects.setOnItemClickListener((parent, v, position, id) -> {
			// Moving the shared cursor to the tapped row is what lets popupMenu and
			// showDialogUpdate read that row's columns.
			cursor.moveToPosition(position);
			popupMenu(v);
		});
		refreshLayout.setOnRefreshListener(this::refreshProjects);
				
		newProject.setOnClickListener(this::onAddProjectClick);
				
		return view;
	}

	public void refreshProjects() {
		if(new Utilities(context).isLogged()){
			processRefresh();
		} else{
			closeRefresh(false);
		}
	}

	public void onAddProjectClick(View v) {
		if(canAdd) {
			// A primary key of 0 means a new project: the dialog opens empty and save inserts
			// instead of updating.
			showDialogUpdate(0);
		} else {
			customDialog.createDialog(R.string.message_permission_denied, "PERMISSION_ADD", R.layout.dialog_attention);
		}
	}
	
	@Override
	public void onResume() {
		// The user ids and permissions are read again on every resume, so a change to the account
		// or to the sub-user flags takes effect when the screen returns. The list is then
		// reloaded.
		super.onResume();
		new SetAnalytics(context);
		userPk();
		setPermissions();
		updateAdapter();
	}
	
	private void setListAdapter(){
		Log.i(TAG, "setListAdapter");
		cursor = database.getCursorProjectsBySubscription();
		adapterProjects = new AdapterProjects(context, cursor, database);
		listProjects.setAdapter(adapterProjects);
	}
	
	private void listenerUpdate(){
		if(listener != null) {
			listener.updateBalance();
		}
	}
	
	private void startAnimationDelete(View v){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.delete);
		v.startAnimation(anim);
		final Handler handler = new Handler(Looper.getMainLooper());
		// The reload waits for the resource-defined delay so the row's delete animation can play
		// before the adapter swaps cursors.
		handler.postDelayed(this::onDeleteAnimationEnded, context.getResources().getInteger(R.integer.animation_delete_delay));
	}

	/**
	 * Reads pk_project from the shared cursor at its current position, which the list click moved
	 * to the tapped row. showDialogUpdate later reads the name and balance from the same cursor, so
	 * it must not be replaced between the tap and the dialog.
	 */
	public void popupMenu(View v){
		Log.i(TAG, "popupMenu()");
		pk_project = this.database.getInteger(cursor, "pk_project");
		List<ModelImageText> values = getListPopup();
		Dialog dialog = customDialog.buildDialogList(R.layout.menu);
		ListView listView = dialog.findViewById(R.id.listMenu);
		AdapterImageText adapter = new AdapterImageText(context, values);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			doActions(position, v);
			dialog.dismiss();
		});
	}

	private void updateAdapter(){
		Log.i(TAG, "updateAdapter()");
		cursor = database.getCursorProjectsBySubscription();
		adapterProjects.changeCursor(cursor);
	}
	
	private void userPk(){
		Log.i(TAG, "userPk()");
		ValidationGetPk validationGetPk = new ValidationGetPk(context);
		pk = validationGetPk.getPk();
		owner = validationGetPk.getOwner();
		fk_subscription = validationGetPk.getPk_subscription();
	}
	
	private void setPermissions(){
		Log.i(TAG, "setPermissions()");
		// Only sub-users, whose owner value is 0, are restricted. For owners the flags keep their
		// current values, which are true unless changed earlier.
		if(owner == 0){
			Cursor cursorByPk = database.getCursorByPk(pk, "sub_users", "pk_sub_user");
			canAdd = database.getBoolean(cursorByPk, "column_add");
			canUpdate = database.getBoolean(cursorByPk, "column_update");
			canDelete = database.getBoolean(cursorByPk, "column_delete");
			cursorByPk.close();
		}
	}
	
	/**
	 * The checks run in order, and the first failure shows its message and returns false. For
	 * example, a new name "home" fails as a duplicate when "Home" already exists in the
	 * subscription, because COLLATE NOCASE makes the match ignore case.
	 */
	private boolean validations(String name, double initialBalance, int pk_project){
		Log.i(TAG, "validations()");
		if(name.isEmpty()){
			functions.toast(R.string.project_valid_name);
			return false;
		}
		// Names containing an apostrophe are rejected here, before the name is placed inside the
		// quoted SQL literals of the duplicate query below.
		if(name.contains("'")){
			functions.toast(R.string.message_apostrophe_project);
			return false;
		}
		// A name of 51 characters or more is rejected; exactly 50 passes.
		if(name.length() > 50){
			customDialog.createDialog(R.string.characters_exceeded,
					getString(R.string.project_name) + " 50",
					R.layout.dialog_attention);
			return false;
		}
		// The length check applies to the raw text in the balance field, not to the parsed value,
		// so any entry over 20 characters is refused.
		if(editInitialBalance.length() > 20){
			customDialog.createDialog(R.string.characters_exceeded,
					getString(R.string.add_initial_balance) + " 20",
					R.layout.dialog_attention);
			return false;
		}
		if(initialBalance < 0.0){
			functions.toast(R.string.message_attention_01);
			return false;
		}
		Cursor cursor;
		// For a new project, any project with the same name that is not marked deleted in this
		// subscription blocks the save. For an edit, any other project with that name blocks it,
		// and the row being edited is excluded by its key.
		if (pk_project == 0) {
			cursor = database.getCursor("SELECT * FROM projects "
					+ "WHERE project_name='" + name + "' "
					+ "COLLATE NOCASE "
					+ "AND fk_subscription = " + fk_subscription + " "
					+ "AND deleted=0");
		} else {
			cursor = database.getCursor("SELECT * FROM projects "
					+ "WHERE project_name='" + name + "' "
					+ "COLLATE NOCASE "
					+ "AND fk_subscription=" + fk_subscription
					+ " AND pk_project !=" + pk_project);
		}

		if (cursor.moveToFirst()) {
			functions.toast(R.string.project_duplicate);
			cursor.close();
			return false;
		}
		cursor.close();
			
		return true;
	}
	
	public void save(int pk_project, Dialog dialog){
		Log.i(TAG, "save()");
		// Trimming means "  Food " is saved as "Food", and a name made only of spaces becomes
		// empty and fails the first check.
		String projectName = editProjectName.getText().toString().trim();
		String initialBalance = functions.roundString(editInitialBalance.getText().toString());
		double initial = functions.strToDouble(initialBalance);
			
		if(validations(projectName, initial, pk_project)){
			// When validation fails, the dialog stays open so the user can correct the input. When
			// it passes, the host is told to update the balance and the list is reloaded before
			// the dialog closes.
			if (pk_project == 0) {
				database.insertProject(projectName, initial, 0);
			} else {
				database.updateProject(pk_project, projectName, initial);
			}
			
			listenerUpdate();
			updateAdapter();
			dialog.dismiss();
		}
	}
	
	private void showDialogUpdate(int pk_project){
		Log.i(TAG, "showDialogUpdate()");
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_project);
		DatabaseV2 db = new DatabaseV2(context);
		TextView titleDialog = dialog.findViewById(R.id.titleDialog);
		editProjectName = dialog.findViewById(R.id.editProjectName);
		editProjectName.requestFocus();
		editInitialBalance = dialog.findViewById(R.id.editInitialBalance);
		ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
		ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);
		String pName = "";
		double pInitial = 0.0d;
		
		if (pk_project != 0) {
			// The values come from the shared cursor at the tapped row, not from a lookup by
			// pk_project, so the cursor must not move between the tap and this point.
			pName = db.getString(cursor, "project_name");
			pInitial = db.getDouble(cursor, "initial_balance");
			titleDialog.setText(R.string.update);
		}
		editProjectName.setText(pName);
		editInitialBalance.setText(functions.roundDouble(pInitial));
		buttonOk.setOnClickListener(v -> save(pk_project, dialog));
		buttonClose.setOnClickListener(v -> {
			// Closing rebuilds the adapter with a fresh cursor instead of only swapping the
			// cursor.
			setListAdapter();
			dialog.dismiss();
		});

	}
	
	private void showDialogDelete(int pk_project, View v){
		Log.i(TAG, "showDialogDelete()");
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
		DatabaseV2 db = new DatabaseV2(context);
		ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);
		ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);
		TextView title = dialog.findViewById(R.id.textBody);
		title.setText(R.string.message_question_05);
		buttonClose.setOnClickListener(buttonView -> dialog.dismiss());
		buttonOk.setOnClickListener(buttonView -> confirmDeleteProject(db, pk_project, v, dialog, buttonView));
	}

	public void confirmDeleteProject(DatabaseV2 db, int pk_project, View v, Dialog dialog, View buttonView) {
		// A true result animates the row away and closes the confirmation. Otherwise, if the
		// project is the selected one, a message explains this and the confirmation closes; in any
		// other case the confirmation stays open.
		if(db.deleteProjects(pk_project)){
			startAnimationDelete(v);
			dialog.dismiss();
		} else{
			Cursor project = db.getCursorByPk(pk_project, "projects", "pk_project");
			int isSelected = db.getInteger(project, "selected");
			project.close();
			if (isSelected == 1) {
				customDialog.createDialog(R.string.message_delete_project, "", R.layout.dialog_attention);
				dialog.dismiss();
			}
		}
	}

	/**
	 * This runs after the animation delay: it shows the deleted message, reloads the list, then
	 * updates the balance.
	 */
	private void onDeleteAnimationEnded() {
		customDialog.showMessageDeleted();
		updateAdapter();
		listenerUpdate();
	}

	// Refresh chain: delete -> save project categories -> upload -> download projects -> close refresh
	private void processRefresh(){
		// Each step starts the next from its callback whatever the previous success flag was. Only
		// the final download result decides whether closeRefresh reloads the list.
		Log.i(TAG, "processRefresh()");
		UploadInformation upload = new UploadInformation(context);
		upload.deleteInformation(success -> saveCategoryThen(upload, success));
	}

	public void uploadInformationThen(UploadInformation upload, Boolean success){
		upload.upInformation(uploaded -> downloadProjectsAfterCheck(uploaded));
	}

	public void downloadProjectsAfterCheck(Boolean success){
		GetData getData = new GetData(context);
		getData.getDataProjects(refreshed -> closeRefresh(refreshed));
	}

	public void saveCategoryThen(UploadInformation upload, Boolean success){
		upload.saveProjectCategory(true, saved -> uploadInformationThen(upload, saved));
	}

	
}
