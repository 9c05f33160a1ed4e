/*
 * Shows the duplicate contact groups held by AppState in a list with group and contact totals, and
 * lets the user review, prune or save them. Tapping a group opens DuplicateContactsActionActivity
 * for it, and the ids it deletes come back in onActivityResult to trim that group. Long-press and
 * the select-all menu add groups to selectedGroups, which the remove button drops from the list.
 * Saving binds ContctResultSaverService; once connected, a SaveContactsTask hands it the groups on
 * a worker thread. Meanwhile updateReceiver shows the service's progress broadcasts in a dialog.
 * Every removal path adjusts contactCount and calls updateSummary so the totals follow the list.
 */
package com.jaldelio.duplicatephotofileremover.contacts;

import app.dedup.AppState;
import app.dedup.BaseActivity;
import app.dedup.ContactGridAdapter;
import app.dedup.ContactMatchMode;
import app.dedup.InterstitialAdWrapper;
import app.dedup.NetworkChecker;
import app.dedup.ResultEntry;
import app.dedup.ResultGroup;
import app.dedup.SearchRepository;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;
import com.jaldelio.duplicatephotofileremover.services.ContctResultSaverService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DuplicateContactsResultActivity extends BaseActivity {
	
	/**
	 * Request code for the action activity. onActivityResult has a parameter with the same name,
	 * so the check there must name this static field explicitly.
	 */
	private static int requestCode = 111;

	private Button btnRemove = null;
	private Button btnSave = null;
	private ListView listResults = null;
	/**
	 * Each successful connection starts a new SaveContactsTask over groups, so every bind from the
	 * save button leads to one save run.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// The cast assumes the service returns its LocalBinder, which only holds for a binding
			// within this process.
			saverService = ((ContctResultSaverService.LocalBinder) arg1).getService();
			// The flag is also set when bindService is called, so unbindSaverService releases the
			// binding even if the activity ends before the connection arrives.
			serviceBound = true;
			if (saverService != null) {
				SaveContactsTask task = new SaveContactsTask(
						DuplicateContactsResultActivity.this);
				// Passes the same groups list the screen shows, wrapped in a raw List array that
				// doInBackground later casts back.
				task.execute(new List[]{groups});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// serviceBound is left true here so that unbindSaverService still releases the
			// binding.
			saverService = null;
		}
	};
	private final Handler handler = new Handler();
	/**
	 * Runs on the thread of handler, the main thread because the field is built with the activity,
	 * so it can create and update the dialog directly. The dialog is created on demand, so
	 * progress can resume after the receiver is re-registered.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPDATE_INTENT")) {
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new ProgressDialog(DuplicateContactsResultActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage(getString(R.string.progress_save));
					progressDialog.show();
				}
				// the saver service sends the current progress in the intent flags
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
	private ProgressDialog progressDialog;
	/**
	 * Guards both directions, since registering twice or unregistering a receiver that is not
	 * registered is an error in Android.
	 */
	private boolean receiverRegistered = false;
	private List<ResultGroup> groups = null;
	private ContactMatchMode searchType = ContactMatchMode.BY_PHONE_NO;
	/**
	 * Groups chosen through long-press or the select-all menu. It is a set, so marking the same
	 * group twice keeps one entry.
	 */
	private Set<ResultGroup> selectedGroups = new HashSet<ResultGroup>();
	/**
	 * Sum of entries across groups, kept in step by hand on each removal path rather than
	 * recomputed.
	 */
	private int contactCount = 0;
    private ContctResultSaverService saverService;
    /**
     * Kept so SaveContactsTask can pass the same intent to saveResults.
     */
    private Intent saverIntent;

	/**
	 * Trims selectedGroup, the group last tapped, using the ids the action activity reports as
	 * deleted. If the group ends with one entry or none, it is no longer a duplicate set and
	 * leaves the list. Example: a group of 3 with 2 ids deleted drops contactCount by 2, keeps 1
	 * entry and is removed from groups.
	 */
	private void removeDeletedContacts(List<String> deletedIds) {

		if (deletedIds == null || selectedGroup == null) {
			return;
		}
		// An explicit iterator is used so entries can be removed while walking the list without a
		// ConcurrentModificationException.
		Iterator<ResultEntry> iter = selectedGroup.getItems().iterator();
		while (iter.hasNext()) {
			ResultEntry item = iter.next();
			if (deletedIds.contains(item.getContactId())) {
				iter.remove();
				contactCount--;
			}
		}
		if (selectedGroup.getItems().size() <= 1) {
			groups.remove(selectedGroup);
		}
		updateSummary();
		((ContactGridAdapter) listResults.getAdapter()).setItems(groups, false);
	}

	/**
	 * Must follow any change to groups or contactCount, since these views are not bound to the
	 * data.
	 */
	private void updateSummary() {
		((TextView) findViewById(R.id.lblSummaryCol1SR)).setText(R.string.lbl_total_groups);
		((TextView) findViewById(R.id.lblSummaryCol2SR)).setText(R.string.lbl_total_contacts);
		((TextView) findViewById(R.id.txtSummaryCol1SR)).setText(String.valueOf(groups.size()));
		((TextView) findViewById(R.id.txtSummaryCol2SR)).setText(String.valueOf(contactCount));
	}

	private void unregisterUpdateReceiver() {
		if (receiverRegistered) {
			unregisterReceiver(updateReceiver);
			receiverRegistered = false;
		}
	}

	private void unbindSaverService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	private void registerUpdateReceiver() {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("UPDATE_INTENT");
			filter.addAction("UPDATE_INTENT_DONE");
			// The null permission accepts broadcasts from any sender, and the handler sets the
			// thread onReceive runs on.
			registerReceiver(updateReceiver, filter, null, handler);
			receiverRegistered = true;
		}
	}

	private void bindSaverService() {
		saverIntent = new Intent(this, ContctResultSaverService.class);
		saverIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// serviceBound takes bindService's result, so a failed bind never triggers an unbind
		// later. BIND_AUTO_CREATE starts the service if it is not already running.
		serviceBound = bindService(saverIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The last tapped or long-pressed group. removeDeletedContacts relies on it still naming the
	 * group that was sent to the action activity.
	 */
	private ResultGroup selectedGroup;

	/**
	 * The group's expanded flag serves as its selected flag. The adapter enters selection mode
	 * when the set reaches one group and leaves it when the set becomes empty.
	 */
	public void updateSelection(ResultGroup group) {

		if (group.isExpanded()) {
			selectedGroups.add(group);

			if (selectedGroups.size() == 1) {
				((ContactGridAdapter) listResults.getAdapter()).setItems(groups, true);
			}
		} else {
			selectedGroups.remove(group);
			if (selectedGroups.isEmpty()) {
				((ContactGridAdapter) listResults.getAdapter()).setItems(groups, false);
			}
		}

	}

	private Toolbar toolbar = null;

	public void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

		}
	}
	/**
	 * Assigned in onCreate before the first showInterstitialAd call, which dereferences it.
	 */
	NetworkChecker connectionChecker = null;



	/**
	 * Needs connectionChecker, so it must run after onCreate assigns it. The ad lives on MyApp so it
	 * outlives this activity. One call either starts a load or shows an ad already loaded, never
	 * both, so the first call only loads.
	 */
	public void showInterstitialAd() {
		// Does nothing offline or when the app feature flag is off.
		if (connectionChecker.isNetworkAvailable() && MyApp.getInstance(this).featureFlags.isSix) {

			if (MyApp.getInstance(this).interstitialAd == null) {

				// Built with the application context because it is stored on MyApp and outlives
				// this activity.
				MyApp.getInstance(this).interstitialAd = new InterstitialAdWrapper(getApplicationContext());
				MyApp.getInstance(this).interstitialAd.setAdUnitId(getResources()
						.getString(R.string.test_interstitial_ad_unit_id));

			}

			// While a load is in progress, neither branch runs, so that call has no effect.
			if (MyApp.getInstance(this).interstitialAd != null && !MyApp.getInstance(this).interstitialAd.isLoaded() && !MyApp.getInstance(this).interstitialAd.isLoading()) {
				MyApp.getInstance(this).interstitialAd.loadAd(MyApp.getInstance(this).adConfig);
			} else if (MyApp.getInstance(this).interstitialAd.isLoaded()) {
				MyApp.getInstance(this).interstitialAd.show();

			}
		}
	}

	/**
	 * Called on back, after starting a save, and when the clear dialog opens.
	 */
	public void showAdOnExit() {

		showInterstitialAd();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled results leave selectedGroup and the counts unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (data != null && requestCode == DuplicateContactsResultActivity.requestCode) {
			final Bundle extras = data.getExtras();
			removeDeletedContacts(extras
					.getStringArrayList("INTENT_BUNDLE_DELETED_LIST"));

		}

	}

	
	@Override
	public void onBackPressed() {
		showAdOnExit();
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation no longer follows the sensor, so turning the device does not change it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		setContentView(R.layout.search_result);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// The type arrives as an enum name. If it is missing, BY_PHONE_NO stays, and an
			// unknown name makes valueOf throw.
			String val = extras.getString("INTENT_BUNDLE_SEARCH_TYPE");
			if (val != null) {
				searchType = ContactMatchMode.valueOf(val);
			}
		}

		setupToolbar();
		connectionChecker = new NetworkChecker(this);
		// Runs after connectionChecker is set, as showInterstitialAd requires.
		showInterstitialAd();

		groups = AppState.getInstance(this).getContactGroups();
		listResults = (ListView) findViewById(R.id.listSearchResult);
		listResults.setAdapter(new ContactGridAdapter(
				DuplicateContactsResultActivity.this, groups, searchType));

		listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Stored so that the result handler knows which group to trim, because the group
				// sent as an extra comes back only as deleted ids.
				selectedGroup = (ResultGroup) listResults
						.getItemAtPosition(arg2);

				Intent intent = new Intent();
				intent.setClass(DuplicateContactsResultActivity.this,
						DuplicateContactsActionActivity.class);
				intent.putExtra("INTENT_BUNDLE_SEARCH_VO",
						selectedGroup);

				intent.putExtra("INTENT_BUNDLE_SEARCH_TYPE",
						searchType.name());
				startActivityForResult(intent, requestCode);
			}

		});

		listResults.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedGroup = (ResultGroup) listResults
						.getItemAtPosition(arg2);
				// Marks the group selected. Returning true consumes the long-press so the click
				// listener does not also open the group.
				selectedGroup.setExpanded(true);
				updateSelection(selectedGroup);

				return true;
			}
		});

		btnSave = (Button) findViewById(R.id.btnSaveSR);
		btnRemove = (Button) findViewById(R.id.btnRemoveFrmList);

		// Initial total, for example groups of 2 and 3 contacts give 5.
		contactCount = 0;
		for (ResultGroup g : groups) {
			contactCount += g.getItems().size();
		}

		updateSummary();

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With nothing to save, only the repository's contacts are cleared. Otherwise the
				// bind starts the save through serviceConnection, and the receiver is registered
				// to show its progress.
				if (groups.isEmpty()) {
					SearchRepository.getInstance(getApplicationContext()).clearContacts();
				} else {
					bindSaverService();
					registerUpdateReceiver();
					showAdOnExit();
				}

			}
		});

		btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Each selected group's entries are subtracted, then the selection is cleared and
				// the adapter leaves selection mode.
				boolean removed = false;
				for (ResultGroup g : selectedGroups) {
					groups.remove(g);
					contactCount -= g.getItems().size();
					removed = true;
				}
				if (removed) {
					selectedGroups.clear();
					updateSummary();
					((ContactGridAdapter) listResults.getAdapter()).setItems(groups, false);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_file_results_latest, menu);
		// The first menu entry is hidden and disabled on this screen.
		menu.getItem(0).setEnabled(false);
		menu.getItem(0).setVisible(false);
		return true;
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the binding is released here; the receiver is already unregistered in onPause.
		unbindSaverService();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.menuDeleteResults:
			// Yes empties groups, the count and the repository, then refreshes. The ad call below
			// runs as soon as the dialog shows, not after the user answers.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Hide Results");
			builder.setMessage("Do Not worry! This will clear your search results temporarily, you can reproduce it again")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									groups.clear();
									contactCount = 0;
									SearchRepository.getInstance(getApplicationContext()).clearContacts();
									((ContactGridAdapter) listResults
											.getAdapter()).setItems(groups, false);
									updateSummary();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();

			alert.show();
			showAdOnExit();


			result = true;
			break;
		case R.id.menuUnchekAll:
			// Despite the id, this marks every group expanded and selected, then swaps in a fresh
			// adapter built in its default mode.
			selectedGroups.clear();

			for (ResultGroup g : groups) {
				g.setExpanded(true);
				selectedGroups.add(g);
			}

			((ContactGridAdapter) listResults.getAdapter()).notifyDataSetInvalidated();

			listResults.setAdapter(new ContactGridAdapter(
					this, groups, searchType));


			result = true;
			break;
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		case R.id.action_rate_share:
			// Tries the store app's market scheme first and falls back to the web page when no app
			// handles it.
			Uri uri = Uri.parse("market://details?id=com.example.duplicatephotofileremover");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover")));
			}
			result = true;

			break;
		case R.id.action_share:
			// Any failure to open the share chooser is ignored and the item still counts as
			// handled.
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "com.example.duplicatephotofileremover");
				String sAux = "\nLet me recommend you this application\n\n";
				sAux = sAux + "https://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover \n\n";
				i.putExtra(Intent.EXTRA_TEXT, sAux);
				startActivity(Intent.createChooser(i, "choose one"));
			} catch (Exception localException) {
			}

			result = true;

			break;
		case R.id.action_more:
			Uri uri1 = Uri.parse("market://search?q=pub:Example+Studio");
			Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
			goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(goToMarket1);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio")));
			}
			result = true;

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver is registered only while the activity is in the foreground, so broadcasts
		// sent while paused are not shown.
		unregisterUpdateReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerUpdateReceiver();
	}

	/**
	 * Raw AsyncTask whose overrides forward to the typed helpers below. As an inner class, it
	 * reads saverService and progressDialog from the activity.
	 */
	class SaveContactsTask extends AsyncTask {

		private DuplicateContactsResultActivity activity = null;

		SaveContactsTask(DuplicateContactsResultActivity activity) {
			this.activity = activity;
		}

		protected Integer saveContacts(List<ResultGroup>... params) {

			List<ResultGroup> con = params[0];

			int total = 10;

			// Publishes a single fixed value of 10. The dialog is driven by the service's
			// broadcasts, not by this task.
			publishProgress(new Integer[]{total});

            // Runs on the worker thread, reading saverService at this moment, after the connection
            // has set it.
            saverService.saveResults(activity.saverIntent, activity.getApplicationContext(), con);
			return total;
		}

		protected void onSaveProgress(Integer... params) {

		}

		/**
		 * Runs on the main thread after the save returns. It dismisses the dialog and drops the
		 * binding and the receiver, so later broadcasts are ignored until onResume registers
		 * again.
		 */
		protected void onSaveFinished(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			unbindSaverService();
			unregisterUpdateReceiver();

		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			// The cast works because execute was given an array created as a List array.
			return saveContacts((List<ResultGroup>[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSaveFinished((Integer) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			onSaveProgress((Integer[]) values);
		}

	}
}
