/*
 * Shows one group of duplicate files passed in through intent extras and lets the user select,
 * open, inspect, hide, move or delete them, then hands the removed paths back to the caller on
 * back press. A move or delete starts from a confirm dialog, which sets action, binds
 * ResultActionService and registers updateReceiver. Once the binder arrives, FileActionTask runs
 * on the live selectedFiles set. Broadcasts from the service drive a progress dialog, and
 * onActionComplete prunes the list, unbinds and unregisters. The handlers share files,
 * selectedFiles, deletedPaths, totalSize and action, and each change to files is followed by
 * refreshList and updateSummary.
 */
package com.jaldelio.duplicatephotofileremover.activityies;

import app.dedup.ActionCallback;
import app.dedup.ActionType;
import app.dedup.AppState;
import app.dedup.BaseActivity;
import app.dedup.FileActionTask;
import app.dedup.FileItem;
import app.dedup.FileUtils;
import app.dedup.FolderGroup;
import app.dedup.InterstitialAdWrapper;
import app.dedup.MessageDialog;
import app.dedup.NetworkChecker;
import app.dedup.ResultActionAdapter;
import app.dedup.SearchRepository;
import app.dedup.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;
import com.jaldelio.duplicatephotofileremover.services.ResultActionService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResultActionActivity extends BaseActivity implements ActionCallback {

	private Button moveButton;
	private Button deleteButton;
	private CheckBox selectAllCheckBox;
	private ListView listView;
	/**
	 * Set by deleteFiles or moveToDir just before binding, read when the binder arrives and by the
	 * receiver to pick the progress message, and reset to NONE in onActionComplete.
	 */
	private ActionType action = ActionType.NONE;

	/**
	 * Paths of every file removed by an action or found missing on disk; onBackPressed returns
	 * them to the caller, and its ArrayList type allows the cast there.
	 */
	private List<String> deletedPaths = new ArrayList<>();
	/**
	 * The group's files as shown in the list; stays null when the launching intent has no extras.
	 */
	private List<FileItem> files = null;
	private Set<FileItem> selectedFiles = new HashSet<>();
	/**
	 * File picked by a plain click, so the context menu it opens acts on it instead of the
	 * long-pressed position.
	 */
	private FileItem selectedFile;
	private int groupNumber;
	/**
	 * Starts as the group's per-file size times the file count and drops by each removed file's
	 * size.
	 */
	private long totalSize;

	private AlertDialog dialog;
	private ProgressDialog progressDialog;
	/**
	 * Kept from bindResultService so the task can be given the same intent later.
	 */
	private Intent serviceIntent;

	private ResultActionService resultService;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected (ComponentName className, IBinder service) {
			ResultActionService.LocalBinder binder = (ResultActionService.LocalBinder) service;
			resultService = binder.getService();
			serviceBound = true;
			if (resultService != null) {
				// The task starts only once the binder arrives, so action and groupNumber must
				// already be set before bindResultService is called; it is handed the live
				// selectedFiles set.
				new FileActionTask(ResultActionActivity.this, ResultActionActivity.this, serviceIntent, resultService, action, groupNumber)
						.execute(new Set[]{selectedFiles});
			}

		}

		@Override
		public void onServiceDisconnected (ComponentName arg0) {
			// Only the service reference is cleared; serviceBound stays as is so
			// unbindResultService still unbinds.
			resultService = null;
		}

	};

	private final Handler handler = new Handler();

	/**
	 * Registered with the handler created with the activity, so onReceive runs on that handler's
	 * thread.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive (Context context, Intent intent) {
			if (intent.getAction().equals("UPDATE_INTENT")) {
				// The dialog is built once per run, sized in its message by the selection count at
				// the first update.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new ProgressDialog(ResultActionActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

					if (ActionType.DELETE.equals(action)) {
						progressDialog.setMessage(getString(R.string.progress_delete_file, Integer.valueOf(selectedFiles.size())));
					} else if (ActionType.MOVE_T0_DIR.equals(action)) {
						progressDialog.setMessage(getString(R.string.progress_move_file, Integer.valueOf(selectedFiles.size())));
					}
					progressDialog.show();
				}

				// The progress value travels in the intent flags and is only applied when it is
				// not lower than the current progress, so the bar never moves backwards.
				if (intent.getFlags() >= progressDialog.getProgress()) {
					progressDialog.setProgress(intent.getFlags());
				}
			}

			if (intent.getAction().equals("UPDATE_INTENT_DONE")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	};

	private boolean serviceBound = false;
	private boolean receiverRegistered = false;
	private FolderGroup searchResult = new FolderGroup();
	private String fileType = "";

	NetworkChecker connectionChecker = null;
	private Toolbar toolbar = null;

	/**
	 * Called when FileActionTask finishes; a null list leaves the files alone but still clears the
	 * selection and tears down the service, the receiver and the progress dialog.
	 */
	@Override
	public void onActionComplete (List<FileItem> deletedFiles) {
		if (deletedFiles != null) {
			for (FileItem deletedFile : deletedFiles) {
				files.remove(deletedFile);
				// Each processed file's size leaves totalSize, e.g. 6144 with a 2048-byte file
				// removed becomes 4096.
				totalSize = totalSize - deletedFile.getSize();
				files.remove(deletedFile);
				deletedPaths.add(deletedFile.getPath());
			}
		}

		selectedFiles.clear();
		refreshList();
		updateSummary();

		action = ActionType.NONE;
		unbindResultService();
		unregisterUpdateReceiver();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void setupToolbar () {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

	}

	/**
	 * Runs only with a network and the isForth flag; the shared ad in MyApp is created once, a
	 * call while it is neither loaded nor loading only starts a load, and a later call shows it
	 * once loaded.
	 */
	public void showInterstitialAd () {
		if (connectionChecker.isNetworkAvailable()) {
			if (MyApp.getInstance(this).featureFlags.isForth) {

				if (MyApp.getInstance(this).interstitialAd == null) {
					MyApp.getInstance(this).interstitialAd = new InterstitialAdWrapper(getApplicationContext());
					MyApp.getInstance(this).interstitialAd.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
				}

				if (MyApp.getInstance(this).interstitialAd != null && !MyApp.getInstance(this).interstitialAd.isLoaded() && !MyApp.getInstance(this).interstitialAd.isLoading()) {
					MyApp.getInstance(this).interstitialAd.loadAd(MyApp.getInstance(this).adConfig);
				} else {
					if (MyApp.getInstance(this).interstitialAd.isLoaded()) {
						MyApp.getInstance(this).interstitialAd.show();
					}
				}

			}
		}
	}

	public void showAdThenFinish () {
		showInterstitialAd();
	}
	
	public Set<FileItem> getSelectedFiles () {
		return selectedFiles;
	}

	/**
	 * The dialog field holds the dialog so both button listeners can dismiss it; the confirm
	 * button dispatches DELETE to deleteFiles and MOVE_T0_DIR to moveToDir, and any other type
	 * only dismisses.
	 */
	private void showConfirmDialog (final ActionType actionType, String alertString, String title) {

		dialog = new MessageDialog(ResultActionActivity.this, new OnClickListener() {

			@Override
			public void onClick (View v) {
				switch (actionType) {
				case DELETE:
					deleteFiles();
					break;
				case MOVE_T0_DIR:
					moveToDir();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		}, new OnClickListener() {

			@Override
			public void onClick (View v) {
				dialog.dismiss();
			}
		}).buildDialog(alertString, title);

		dialog.show();

	}

	/**
	 * Builds the result intent with the removed paths and the file type, and sets it on the parent
	 * activity when this one is embedded in one.
	 */
	public void onBackPressed () {
		this.showAdThenFinish();
		Intent intent = new Intent();
		intent.putStringArrayListExtra("INTENT_BUNDLE_DELETED_LIST", (ArrayList<String>) deletedPaths);
		intent.putExtra("INTENT_BUNDLE_FILE_TYPE", fileType);

		if (getParent() == null) {
			this.setResult(Activity.RESULT_OK, intent);
		} else {
			this.getParent().setResult(Activity.RESULT_OK, intent);
		}
		this.finish();
	}

	/**
	 * Item ids are the array indexes added in onCreateContextMenu: 0 opens, 1 removes from the
	 * list only, 2 shows properties. A file set by a plain click takes precedence over the
	 * long-pressed position, for its own menu only: onContextMenuClosed forgets it.
	 */
	@Override
	public boolean onContextItemSelected (MenuItem menuItem) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuItem.getMenuInfo();
		int menuItemIndex = menuItem.getItemId();
		FileItem fileItem = selectedFile;
		if (fileItem == null) {
			fileItem = (FileItem) listView.getItemAtPosition(info.position);
		}

		if (fileItem == null) {
			showToast("Unable to find the file.");
			return true;
		} else {
			// A missing file shows the not-found dialog and skips whichever action was chosen.
			if (checkFileExists(fileItem)) {
				switch (menuItemIndex) {
				case 0: // open
					openFile(fileItem);
					break;
				case 1: // remove from the list
				{
					// Removes the item from the list and the selection only; it is not added to
					// deletedPaths.
					files.remove(fileItem);
					selectedFiles.remove(fileItem);
					refreshList();
					updateSummary();
				}
					break;
				case 2: // properties
					new MessageDialog(this).showDialog(buildProperties(fileItem), getString(R.string.title_properties));
					break;
				default:
					break;
				}

			}
		}

		return super.onContextItemSelected(menuItem);
	}

	@Override
	public void onContextMenuClosed (Menu menu) {
		selectedFile = null;
		super.onContextMenuClosed(menu);
	}

	/**
	 * Reads the group from the extras, computes the starting size and wires the list, buttons and
	 * select-all box to the shared files and selectedFiles.
	 */
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.result_actions);
		setupToolbar();

		connectionChecker = new NetworkChecker(this);
		showInterstitialAd();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Get search Result
			searchResult = extras.getParcelable("INTENT_BUNDLE_SEARCH_VO");
			fileType = extras.getString("INTENT_BUNDLE_FILE_TYPE");
			files = searchResult.getFiles();
			groupNumber = searchResult.getOrder();
			// Every file in a group has the group's size, so e.g. a 2048-byte group of 3 files
			// gives 6144.
			totalSize = searchResult.getSize() * files.size();
		}

		moveButton = (Button) findViewById(R.id.btnMoveToDir);
		deleteButton = (Button) findViewById(R.id.btnDeleteSelected);
		listView = (ListView) findViewById(R.id.listVwResultAction);
		selectAllCheckBox = (CheckBox) findViewById(R.id.chkSelectAllRA);

		updateSummary();

		listView.setAdapter(new ResultActionAdapter(this, files));
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> park, View view, int position, long id) {
				FileItem fileItem = (FileItem) listView.getItemAtPosition(position);
				Toast.makeText(ResultActionActivity.this, "Selected: " + fileItem.getName(), Toast.LENGTH_LONG).show();
				// The plain click opens the same context menu as a long press, passing the file
				// through selectedFile rather than a menu position.
				selectedFile = fileItem;

				ResultActionActivity.this.openContextMenu(ResultActionActivity.this.listView);
			}
		});

		// Drops the selected items from the shown list and clears the selection; this handler
		// starts no service and records nothing in deletedPaths.
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View v) {

				for (FileItem fileItem : getSelectedFiles()) {
					files.remove(fileItem);
				}
				getSelectedFiles().clear();
				refreshList();
				updateSummary();

			}
		});

		moveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick (View v) {

				// Moving needs at least one selected file and a non-blank backup directory that
				// exists, otherwise an error dialog is shown instead of the confirmation.
				if (selectedFiles.size() == 0) {
					MessageDialog alert = new MessageDialog(ResultActionActivity.this);
					alert.showDialog(getString(R.string.alert_file_not_selected) + "\n", getString(R.string.title_error));
				} else {

					String alertString = getString(R.string.confirm_move_file);
					String backupDir = AppState.getInstance(getApplicationContext()).getSettings().getBackupDir();

					if (StringUtils.isBlank(backupDir) || !new File(backupDir).exists()) {
						MessageDialog alert = new MessageDialog(ResultActionActivity.this);
						alert.showDialog(getString(R.string.alert_backup_dir_not_set), getString(R.string.title_error));
					} else {
						showConfirmDialog(ActionType.MOVE_T0_DIR, alertString, getString(R.string.alert_move_file_title));
					}
				}

			}
		});

		// Checks or unchecks every item and adds it to or removes it from the selection; adding an
		// item already in the HashSet changes nothing, and the toast appears only when checking.
		selectAllCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Toast.makeText(ResultActionActivity.this, getString(R.string.toast_select_all), Toast.LENGTH_LONG).show();
				}

				for (FileItem item : files) {
					item.setChecked(isChecked);
					if (isChecked) {
						getSelectedFiles().add(item);
					} else {
						getSelectedFiles().remove(item);
					}
				}

				refreshList();

			}
		});
		moveButton.setTypeface(MyApp.getInstance(this).getRegularTypeface());
		deleteButton.setTypeface(MyApp.getInstance(this).getRegularTypeface());
	}

	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The menu is filled only for the result list, with each item's id and order equal to its
		// index in the string array.
		if (v.getId() == R.id.listVwResultAction) {

			menu.setHeaderTitle(getString(R.string.result_action_cntx_title));

			String[] items = getResources().getStringArray(R.array.result_action_array);
			for (int index = 0; index < items.length; index++) {
				menu.add(Menu.NONE, index, index, items[index]);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.menu_file_action_latest, menu);
		return true;
	}

	protected void onDestroy () {
		super.onDestroy();
		// Unbinds here too, so a service still bound when the activity goes away is released.
		unbindResultService();
	}

	public boolean onOptionsItemSelected (MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

		// The toolbar up button goes through onBackPressed so it also returns the result intent.
		case android.R.id.home:
			this.onBackPressed();
			break;
		case R.id.action_rate_share:
			Uri uri = Uri.parse("market://details?id=com.jaldelio.duplicatephotofileremover");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// The flags are distinct single bits, so adding them gives the same value as combining
			// them with a bitwise or.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_DOCUMENT + Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try{
				startActivity(goToMarket);    
			}    
			catch(ActivityNotFoundException e)
			{
				// Falls back to the web store page when no app handles the market URI.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.jaldelio.duplicatephotofileremover")));
			}
			break;
			case R.id.action_share:
				try{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "com.jaldelio.duplicatephotofileremover");
					String shareMessage= "\nLet me recommend you this application\n\n";
					shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.jaldelio.duplicatephotofileremover \n\n";
					intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					// Any exception while building or starting the chooser is ignored and the item
					// still counts as handled.
					startActivity(Intent.createChooser(intent, "choose one"));
				}catch(Exception e){ 

				}
				break;
		case R.id.action_more:
			Uri uri2 = Uri.parse("market://search?q=pub:Kios+Media");
			Intent goToMarket2 = new Intent(Intent.ACTION_VIEW, uri2);
			goToMarket2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_DOCUMENT + Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try{
				startActivity(goToMarket2);    
			}    
			catch(ActivityNotFoundException e)
			{
				// Falls back to the web developer page when no app handles the market search URI.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/developer?id=Kios+Media")));
			}
			break;
		
		case R.id.menuSettings:
			Intent intent = new Intent();
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;

		case R.id.menuHideItemsRA:
			if (selectedFiles.size() == 0) {
				MessageDialog alert = new MessageDialog(ResultActionActivity.this);
				alert.showDialog(getString(R.string.alert_file_not_selected) + "\n", getString(R.string.title_error));
			} else {
				// The ad call runs right after the confirmation is shown, not after the user
				// answers it.
				showConfirmDialog(ActionType.DELETE, getString(R.string.confirm_delete_file), getString(R.string.alert_delete_file_title));
				showAdThenFinish();
			}
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * The receiver lives only while the activity is in the foreground; onResume registers it
	 * again.
	 */
	public void onPause () {
		super.onPause();
		unregisterUpdateReceiver();
	}

	protected void onResume () {
		super.onResume();
		registerUpdateReceiver();
	}

	private void moveToDir () {
		String backupDir = AppState.getInstance(getApplicationContext()).getSettings().getBackupDir();
		// The backup directory is checked again here because it may have gone since the move
		// button checked it.
		if (new File(backupDir).exists()) {

			action = ActionType.MOVE_T0_DIR;
			bindResultService();
			// The receiver may already be registered from onResume; the receiverRegistered guard
			// makes this a no-op then.
			registerUpdateReceiver();

		}
	}

	private void deleteFiles () {
		action = ActionType.DELETE;
		bindResultService();
		registerUpdateReceiver();

	}

	/**
	 * Hands the current files list back to the adapter after each change to it.
	 */
	private void refreshList () {
		ResultActionAdapter adapter = (ResultActionAdapter) listView.getAdapter();
		adapter.setItems(files);
	}

	/**
	 * The flag keeps unregister from being called on a receiver that is not registered, which
	 * Android rejects.
	 */
	private void unregisterUpdateReceiver () {
		if (receiverRegistered) {
			unregisterReceiver(updateReceiver);
			receiverRegistered = false;
		}
	}

	private void unbindResultService () {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	private void registerUpdateReceiver () {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("UPDATE_INTENT");
			filter.addAction("UPDATE_INTENT_DONE");
			registerReceiver(updateReceiver, filter, null, handler);
			receiverRegistered = true;
		}
	}

	/**
	 * serviceBound takes the result of bindService, so a failed bind is never unbound later; the
	 * task itself starts only in onServiceConnected.
	 */
	private void bindResultService () {
		serviceIntent = new Intent(this, ResultActionService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns false when the path is gone. On dismiss, the item is stored as DELETE in the
	 * repository under groupNumber, its size leaves totalSize and its path joins deletedPaths.
	 */
	private boolean checkFileExists (final FileItem fileItem) {
		if (!new File(fileItem.getPath()).exists()) {
			MessageDialog alert = new MessageDialog(ResultActionActivity.this, new OnDismissListener() {
				public void onDismiss (DialogInterface xiDialog) {
					fileItem.setAction(ActionType.DELETE);
					SearchRepository.getInstance(getApplicationContext()).upsertFile(fileItem, groupNumber);
					totalSize = totalSize - fileItem.getSize();
					files.remove(fileItem);
					selectedFiles.remove(fileItem);
					deletedPaths.add(fileItem.getPath());
					refreshList();
					updateSummary();
				}
			});
			alert.showDialog(getString(R.string.alert_file_not_exists), getString(R.string.alert_file_not_exists_title));
			// The cleanup waits for the dialog to be dismissed, so the list changes only after the
			// user closes it.
			return false;
		}
		return true;
	}

	/**
	 * Starts a viewer only when at least one activity resolves for the file's MIME type; otherwise
	 * nothing happens.
	 */
	private void openFile (FileItem fileItem) {

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		File file = new File(fileItem.getPath());

		intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(file));

		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean isAppAvailable = list.size() > 0;
		if (isAppAvailable) {
			startActivity(intent);
		}
	}

	private void showToast (final String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lists name, parent folder, a separator, size formatted and in raw bytes, hidden flag and
	 * last change time, one per line; a 2048-byte file ends its size line with "(2048 Bytes)".
	 */
	private String buildProperties (FileItem fileItem) {
		File file = new File(fileItem.getPath());
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(getString(R.string.properties_file));
		strBuilder.append(" ").append(fileItem.getName()).append("\n");
		strBuilder.append(getString(R.string.properties_path));
		strBuilder.append(" ").append(file.getParent());
		strBuilder.append("\n______________________\n\n");
		strBuilder.append(getString(R.string.properties_size));
		strBuilder.append(" ").append(FileUtils.formatSizeExact(fileItem.getSize())).append("(").append(fileItem.getSize()).append(" Bytes)");
		strBuilder.append("\n");
		strBuilder.append(getString(R.string.properties_hidden));
		strBuilder.append(" ").append(Boolean.valueOf(file.isHidden()));
		strBuilder.append("\n");
		strBuilder.append(getString(R.string.properties_last_mod_time));
		strBuilder.append(" ").append(FileUtils.formatDate(file.lastModified()));
		strBuilder.append("\n");
		return strBuilder.toString();
	}

	/**
	 * Recomputes the shown size from the group's per-file size and the current count, e.g. 2048
	 * bytes and 2 files shows the formatted 4096 followed by "(4096)", next to the group number
	 * and file count.
	 */
	private void updateSummary () {
		long size = searchResult.getSize() * files.size();
		String calSize = FileUtils.formatSizeExact(size) + "(" + size + ")";
		((TextView) findViewById(R.id.txtSummaryCol1RA)).setText(Integer.toString(groupNumber));
		((TextView) findViewById(R.id.txtSummaryCol2RA)).setText(Integer.toString(files.size()));
		((TextView) findViewById(R.id.txtSummarySizeRA)).setText(calSize);
		
	}
}
