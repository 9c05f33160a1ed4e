/*
 * Lets the user pick a root folder, lists its subfolders, and runs a duplicate-file search through
 * a bound DuplicateFinderService. Pressing search either offers to restore groups already held in
 * AppState or records startTime and binds the service with an intent carrying the path, excluded
 * folders, settings and start time. Once connected, DuplicateSearchTask shows a progress dialog
 * and calls findDuplicateFiles off the UI thread. showResults then posts a notification and a
 * message dialog. Dismissing that dialog unbinds and stops the service and, when groups were
 * found, stores them as FolderGroup objects and opens DuplicateResultActivity. searchService,
 * serviceIntent, bound, startTime and progressDialog are shared across these steps.
 */
package com.jaldelio.duplicatephotofileremover.activityies;

import app.dedup.AppState;
import app.dedup.BaseActivity;
import app.dedup.FileItem;
import app.dedup.FileUtils;
import app.dedup.FolderGroup;
import app.dedup.InterstitialAdWrapper;
import app.dedup.MessageDialog;
import app.dedup.NetworkChecker;
import app.dedup.SearchDirAdapter;
import app.dedup.SearchRepository;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.filechooser.FileChooserActivity;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;
import com.jaldelio.duplicatephotofileremover.services.DuplicateFinderService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DuplicatefinderActivity extends BaseActivity {

	/**
	 * Code for the folder chooser launched by selectDirButton; onActivityResult accepts a result
	 * only when it matches this value.
	 */
	final private int requestCode = 123;
	private AlertDialog restoreDialog = null;
	private ListView vFileList;
	private Button selectDirButton, searchButton;
	private TextView txtNoSubfolders;
	private TextView homeDirView;
	/**
	 * Sent to the service as an ArrayList in bindSearchService; getExcludedDirs hands out this
	 * same live set, so changes made through it reach the next search.
	 */
	private Set<String> excludedDirs = new HashSet<>();

	private Date endTime = null;
	/**
	 * Default only: onCreate replaces it with the path from settings, and a chooser result
	 * replaces it again.
	 */
	String searchPath = "/sdcard";

	private SearchDirAdapter vAdapter;
	private List<FileItem> resultList;

	/**
	 * Static nested task that reaches the activity only through the explicit reference. Because it
	 * extends the raw AsyncTask, each override casts its Object arguments to the typed helper
	 * below.
	 */
	static class DuplicateSearchTask extends AsyncTask {

		private DuplicatefinderActivity activity = null;

		public DuplicateSearchTask(DuplicatefinderActivity a) {
			activity = a;
		}

		/**
		 * Cancel order: stop the search inside the service, unbind, stop the service through the
		 * still-held searchService reference, then cancel this task. cancel(true) keeps
		 * onPostExecute from running, so showResults is not called for a cancelled search.
		 */
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				activity.searchService.cancelSearch();
				activity.unbindSearchService();
				activity.searchService.stopService(activity.serviceIntent);
				DuplicateSearchTask.this.cancel(true);

			}
		};

		/**
		 * Stays null if findDuplicateFiles throws, and that null is what onPostExecute passes on
		 * to showResults.
		 */
		Map<Integer, List<FileItem>> results = null;

		@Override
		protected Map<Integer, List<FileItem>> doInBackground(Object[] params) {
			return runSearch((String[]) params);
		}

		protected Map<Integer, List<FileItem>> runSearch(String... params) {
			try {
				// Makes onProgressUpdate run on the UI thread, where the progress dialog is
				// opened; the number 10 itself is never read.
				publishProgress(new Integer[] { 10 });
				// Runs on the worker thread and reads serviceIntent, which bindSearchService set
				// before the connection callback started this task.
				results = activity.searchService.findDuplicateFiles(activity.serviceIntent);
			} catch (Throwable t) {

			}
			return results;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResults((Map<Integer, List<FileItem>>) result);
		}

		protected void handleResults(Map<Integer, List<FileItem>> result) {
			// Relies on updateProgress having created progressDialog earlier in this run.
			activity.progressDialog.dismiss();
			activity.showResults(result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[]) values);
		}

		protected void updateProgress(Integer... values) {
			// Builds a dialog only when none is showing, so a repeated progress update does not
			// stack a second dialog.
			if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
				activity.progressDialog = new ProgressDialog(activity.vFileList.getContext(), R.style.MyDialogTheme);
				activity.progressDialog.setMessage(activity.getString(R.string.progress_duplicate_file));
				activity.progressDialog.setButton(activity.getString(R.string.general_cancel), cancelListener);
				activity.progressDialog.setCanceledOnTouchOutside(false);
				// Neither outside touches nor the back key close it; only the Cancel button does,
				// and that goes through cancelListener.
				activity.progressDialog.setCancelable(false);
				activity.progressDialog.show();
			}
		}
	}

	/**
	 * Clears every notification this app has posted, not only the search-finished one.
	 */
	public static void cancelNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * count is the number of duplicate groups and totalSize the number of files across them. With
	 * groups {1:[a,b], 2:[c,d,e]}, count is 2 and totalSize is 5. totalTime is whole seconds: 4500
	 * ms between startTime and endTime gives 4.
	 */
	private void showResults(Map<Integer, List<FileItem>> foundGroups) {
		Map<Integer, List<FileItem>> results = foundGroups;
		if (results == null) {
			results = new HashMap<Integer, List<FileItem>>();
		}
		int count = results.size();
		int totalSize = 0;
		for (Integer key : results.keySet()) {
			totalSize += results.get(key).size();
		}
		endTime = new Date();
		// startTime must be set before the service is bound, which startSearch does on both of its
		// paths.
		long totalTime = (endTime.getTime() - startTime.getTime()) / 1000;

		// Prepare a notification that the search has finished
		int notificationId = 123;
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.noti_logo)
				.setContentTitle(this.getString(R.string.duplicate_file_found))
				.setContentText(" " + count + " in " + totalTime + "seconds")
				.setTicker(this.getString(R.string.alert_duplicate_found)).setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT));

		// Fire the notification; it is cancelled when tapped
		Notification notification;
		// Picks build() above Jelly Bean and getNotification() on older platforms.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			notification = mBuilder.build();
		} else {
			notification = mBuilder.getNotification();
		}

		// Plain assignment replaces any flags the builder set, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotifyMgr.notify(notificationId, notification);

		String msgTitle = "";
		String msg = "";
		// Both branches produce the same timing text; only the title differs, and it is empty when
		// no group was found.
		if (results.size() == 0) {
			msgTitle = "";
			msg += totalTime + " seconds took to find Duplicate Files";
		} else {
			msgTitle = this.getString(R.string.alert_duplicate_found);
			msg += totalTime + " seconds took to find Duplicate Files";
		}
		// With no files at all, the timing text is dropped and only the not-found message is
		// shown.
		if (totalSize > 0) {
			msg += "\n" + this.getString(R.string.alert_dup_file_msg) + count;
		} else {
			msg = this.getString(R.string.alert_duplicate_not_found);
		}
		// foundGroups may be null, but it is only used when count > 0, which requires the map to
		// be non-null.
		new MessageDialog(this, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Unbinds and stops the service before opening results, then clears the
				// notification that was just posted.
				unbindSearchService();
				searchService.stopService(serviceIntent);
				if (count > 0) {
					saveAndOpenResults(foundGroups);
				}
				cancelNotifications(getApplicationContext());
			}
		}).showDialog(msg, msgTitle);
	}

	/**
	 * Turns each map entry into a FolderGroup keyed by the map key. Size, caption and MIME type
	 * come from the first file, so every list must hold at least one item.
	 */
	private void saveAndOpenResults(Map<Integer, List<FileItem>> results) {
		List<FolderGroup> groups = new ArrayList<FolderGroup>();
		for (Integer key : results.keySet()) {
			FileItem first = results.get(key).get(0);
			FolderGroup folderGroup = new FolderGroup(key, first.getSize(), results.get(key));
			folderGroup.setCaption(first.getName());
			folderGroup.setMimeType(FileUtils.getMimeType(FileUtils.getExtension(first.getPath())));
			groups.add(folderGroup);
		}
		// The groups reach the next screen through AppState, not as intent extras, and are stored
		// before it starts.
		AppState.getInstance(getApplicationContext()).setFileGroups(groups);
		Intent i = new Intent();
		i.setClass(DuplicatefinderActivity.this, DuplicateResultActivity.class);
		startActivity(i);
		// Tries the interstitial once the result screen has been started.
		showAdAfterReturn();
	}

	private ProgressDialog progressDialog;

	public DuplicatefinderActivity() {

	}

	private Intent serviceIntent;

	/**
	 * Keeps the intent so the task, the cancel button and the dismiss handler can reuse it.
	 * startTime must already be non-null. bound takes the return value of bindService, and
	 * onServiceConnected sets it again.
	 */
	private void bindSearchService(Intent i) {
		serviceIntent = i;
		i.putExtra("SERVICE_SEARCH_FILE_PATH", searchPath);
		i.putStringArrayListExtra("INTENT_BUNDLE_EXCLUDED_DIRS",
				new ArrayList<String>(excludedDirs));
		i.putExtra("INTENT_BUNDLE_SETTING_VO",
				AppState.getInstance(getApplicationContext()).getSettings());
		i.putExtra("START_TIME", startTime.getTime());
		bound = bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The bound check stops a second unbind when cancel, dialog dismiss and onDestroy all reach
	 * this method.
	 */
	private void unbindSearchService() {
		if (bound) {
			// Unbind from the service
			unbindService(serviceConnection);
			bound = false;
		}
	}

	/**
	 * Lists the subfolders of searchPath again, honouring the include-hidden setting. It shows the
	 * empty label for a null or empty list and hands the list to the existing adapter.
	 */
	private void refreshResults() {
		resultList = FileUtils.listFolders(searchPath, true,
				AppState.getInstance(getApplicationContext()).getSettings().isIncludeHidden());
		if (resultList == null || resultList.isEmpty()) {
			txtNoSubfolders.setVisibility(View.VISIBLE);
		} else {
			txtNoSubfolders.setVisibility(View.GONE);
		}

		vAdapter.setDirs(resultList);

	}

	/**
	 * Start Search
	 */
	private void startSearch() {

		// With no groups held, a new search starts at once; otherwise a dialog offers to reopen
		// them or discard them.
		final List<FolderGroup> savedItems = AppState.getInstance(getApplicationContext()).getFileGroups();
		if (savedItems == null || savedItems.isEmpty()) {
			startTime = new Date();
			Intent i = new Intent(this, DuplicateFinderService.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			bindSearchService(i);

		} else {
			// The first listener reopens the result screen with the held groups. The second clears
			// the repository and the held list, then starts a fresh search the same way as the
			// branch above.
			restoreDialog = new MessageDialog(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(DuplicatefinderActivity.this, DuplicateResultActivity.class);
					AppState.getInstance(getApplicationContext()).setFileGroups(savedItems);
					startActivity(i);
					restoreDialog.dismiss();
				}

			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SearchRepository.getInstance(getApplicationContext()).clearFiles();
					AppState.getInstance(getApplicationContext()).getFileGroups().clear();
					restoreDialog.dismiss();
					startTime = new Date();
					Intent i = new Intent(DuplicatefinderActivity.this, DuplicateFinderService.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					bindSearchService(i);

				}
			}).buildDialog(getString(R.string.alert_restore_session_msg),
					getString(R.string.alert_restore_session_title));
			restoreDialog.show();

		}
	}

	private DuplicateFinderService searchService;
	private boolean bound;

	/**
	 * The connection callback casts the binder to the service's LocalBinder and starts one
	 * DuplicateSearchTask each time a connection is made.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			DuplicateFinderService.LocalBinder binder = (DuplicateFinderService.LocalBinder) service;
			searchService = binder.getService();
			bound = true;

			if (searchService != null) {
				new DuplicateSearchTask(DuplicatefinderActivity.this).execute(new String[] { searchPath });
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Toast.makeText(DuplicatefinderActivity.this, "Service disConnected", Toast.LENGTH_LONG).show();
			searchService = null;
		}
	};
	private Date startTime = null;
	NetworkChecker connectionChecker = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	public Set<String> getExcludedDirs() {
		return excludedDirs;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK with data and this class's request code. It then takes the chosen
		// path, shows it and re-lists the subfolders.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == this.requestCode) {
				searchPath = data.getExtras().getString("FILE_CHOOSER_RESPONSE_PATH");
				homeDirView.setText(searchPath);
				refreshResults();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		setContentView(R.layout.duplicate_search);
		setupToolbar();
		// Must be created before showInterstitialAd, which reads it.
		connectionChecker = new NetworkChecker(this);
		showInterstitialAd();
		searchPath = AppState.getInstance(getApplicationContext()).getSettings().getSearchPath();

		selectDirButton = (Button) findViewById(R.id.btnSelectSearchDir);
		searchButton = (Button) findViewById(R.id.btnSearchDF);
		txtNoSubfolders = (TextView) findViewById(R.id.txtNoSubfolderDS);
		vFileList = (ListView) findViewById(R.id.listViewDS);

		selectDirButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FILE_CHOOSER_FOLDER
				Intent i = new Intent();
				// Passes the current path and the folder-mode extra. The chosen folder comes back
				// through onActivityResult.
				i.putExtra("FILE_CHOOSER_PATH", searchPath);
				i.putExtra("FILE_CHOOSER_FOLDER",
						"FILE_CHOOSER_FOLDER");
				i.setClass(DuplicatefinderActivity.this, FileChooserActivity.class);
				startActivityForResult(i, requestCode);

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startSearch();

				} catch (Throwable t) {

				}
			}
		});
		// Same listing as refreshResults; here it also creates the adapter that refreshResults
		// later refills.
		resultList = FileUtils.listFolders(searchPath, true,
				AppState.getInstance(getApplicationContext()).getSettings().isIncludeHidden());

		vAdapter = new SearchDirAdapter(this, resultList);
		vFileList.setAdapter(vAdapter);
		if (resultList == null || resultList.isEmpty()) {
			txtNoSubfolders.setVisibility(View.VISIBLE);
		}

		else {
			txtNoSubfolders.setVisibility(View.GONE);
		}

		homeDirView = (TextView) findViewById(R.id.txtHomeDir);
		homeDirView.setText(searchPath);

		selectDirButton.setTypeface(MyApp.getInstance(this).getRegularTypeface());

		TextView col1 = (TextView) findViewById(R.id.lblSummaryCol1RA);

		TextView hintText = (TextView) findViewById(R.id.txtActualSearchDir);

		col1.setTypeface(MyApp.getInstance(this).getItalicTypeface());
		hintText.setTypeface(MyApp.getInstance(this).getItalicTypeface());
	}

	private Toolbar toolbar = null;

	public void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	public void showInterstitialAd() {
		// The ad logic runs only when a network is available and featureFlags.isFirst is set.
		if (connectionChecker.isNetworkAvailable() && MyApp.getInstance(this).featureFlags.isFirst) {

			// A single ad wrapper kept in MyApp is created on first use and shared across
			// activities.
			if (MyApp.getInstance(this).interstitialAd == null) {
				MyApp.getInstance(this).interstitialAd = new InterstitialAdWrapper(getApplicationContext());
				MyApp.getInstance(this).interstitialAd
						.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
			}
			// The first qualifying call starts loading. A later call, such as showAdAfterReturn
			// after results open, shows the ad if loading has finished. A call made while the ad
			// is still loading does nothing.
			if (MyApp.getInstance(this).interstitialAd != null && !MyApp.getInstance(this).interstitialAd.isLoaded()
					&& !MyApp.getInstance(this).interstitialAd.isLoading()) {
				MyApp.getInstance(this).interstitialAd.loadAd(MyApp.adConfig);
			} else if (MyApp.getInstance(this).interstitialAd.isLoaded()) {
				MyApp.getInstance(this).interstitialAd.show();
			}
		}
	}

	public void showAdAfterReturn() {
		showInterstitialAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_dup_file_search_latest, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindSearchService();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home acts as back; the other items open settings, saved results, the store page, a share
		// chooser or the publisher's listing.
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			case R.id.action_settings_dup:

				Intent intent = new Intent();
				intent.setClass(DuplicatefinderActivity.this, SettingsActivity.class);
				startActivity(intent);

				break;
			case R.id.action_save_results_dup:
				// The saved file groups are loaded from the repository only when none are held,
				// before the result screen opens.
				List<FolderGroup> savedItems = AppState.getInstance(getApplicationContext()).getFileGroups();
				// Loads groups from SearchRepository only when AppState holds none, so groups from
				// the current session win over stored ones.
				if (savedItems == null || savedItems.isEmpty()) {
					AppState.getInstance(getApplicationContext()).setFileGroups(
							SearchRepository.getInstance(getApplicationContext()).listFileGroups());
				}

				Intent i = new Intent();
				i.setClass(DuplicatefinderActivity.this, DuplicateResultActivity.class);
				startActivity(i);
				break;
			case R.id.action_rate_share:
				// Tries the market scheme first and falls back to a web address when no app
				// handles it.
				Uri uri = Uri.parse("market://details?id=com.example.duplicatephotofileremover");
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// Opens the store in its own task and document and keeps it out of history, so
				// back returns here.
				myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ "com.example.duplicatephotofileremover")));
				}
				break;
			case R.id.action_share:
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "com.example.duplicatephotofileremover");
					String sAux = "\nLet me recommend you this application\n\n";
					sAux = sAux + "https://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover \n\n";
					sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(sendIntent, "choose one"));

				} catch (Exception e) {
				}
				break;
			case R.id.action_more:
				// Reuses the uri and myAppLinkToMarket variables declared in the earlier case,
				// since a switch shares one scope.
				uri = Uri.parse("market://search?q=pub:Example+Studio");
				myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio")));
				}
					break;
			default:
				return super.onOptionsItemSelected(item);
		}

		// Returning true marks the item as handled; unknown items go to the superclass in the
		// default case.
		return true;
	}

}
