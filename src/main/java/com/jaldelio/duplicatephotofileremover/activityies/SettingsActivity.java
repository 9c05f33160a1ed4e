/*
 * Shows the scan settings as a list and lets the user change them. onCreate builds one ItemState
 * row per SettingKey in enum order, so a row's position matches its key's ordinal, and
 * onActivityResult relies on this when it writes back a chosen folder. A tap opens a folder
 * chooser or a dialog, chosen by the row's key. The public updateCurrentValue and saveSetting let
 * other code change the last tapped row and persist a row's value. Changes go into the
 * ScanSettings returned by AppState and are stored through SearchRepository, and interstitial ads
 * are loaded or shown on creation and on every back navigation.
 */
package com.jaldelio.duplicatephotofileremover.activityies;

import app.dedup.BaseActivity;
import app.dedup.AppState;
import app.dedup.SelectionMode;
import app.dedup.SettingKey;
import app.dedup.ExcludeListDialog;
import app.dedup.FileSizeDialog;
import app.dedup.FileTypeDialog;
import app.dedup.NetworkChecker;
import app.dedup.SettingsAdapter;
import app.dedup.SearchRepository;
import app.dedup.FileUtils;
import app.dedup.StringUtils;
import app.dedup.ItemState;
import app.dedup.ScanSettings;
import app.dedup.InterstitialAdWrapper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.filechooser.FileChooserActivity;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen; it owns the row list and the adapter's view of it, and tracks which row was
 * tapped last.
 */
public class SettingsActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Marks a search-folder chooser launch so onActivityResult can tell it from a backup-folder
	 * launch.
	 */
	private final int requestCodePath=123;
	/**
	 * Marks a backup-folder chooser launch; it must differ from requestCodePath.
	 */
	private final int requestCodeFolder=987;
	private ItemState selectedItem=null;
	/**
	 * Index of the last tapped row; it stays 0 until the first tap.
	 */
	private int selectedPosition=0;
	/**
	 * The same list object is handed to the adapter, so loadSettings clears and refills it in
	 * place rather than replacing it.
	 */
	private List<ItemState> settingsList=new ArrayList<ItemState>();
	private Toolbar toolbar = null;
	NetworkChecker connectionChecker=null;

	/**
	 * Sets the row's hint, then redraws the row only if it is on screen. getChildAt takes an index
	 * among visible children, so the index is position minus first visible position; for example,
	 * row 5 with first visible row 3 is child 2. An off-screen row gives null, and only the model
	 * changes.
	 */
	private void updateItemValue(int listPos, String value) {
		// The row is read from the list, which is rebuilt when the screen is recreated.
		settingsList.get(listPos).setHint(value);
		final int firstPosition = listView.getFirstVisiblePosition();
		View view=listView.getChildAt((listPos - firstPosition));
		if(view!=null) {
			TextView txtValueSettings = (TextView) view.findViewById(R.id.txtValueSettings);
			txtValueSettings.setText(value);
			txtValueSettings.setTypeface(MyApp.getInstance(this).getRegularTypeface());
		}
	}

	/**
	 * Chooses the editor by the row's key. Both folder keys open FileChooserActivity in folder
	 * mode for a result, and the three dialog keys only show a dialog. Keys without a case, such
	 * as the checkbox rows, do nothing here.
	 */
	private void openSettingEditor(ItemState setting) {
		switch (setting.getSource()) {
			case DEF_SEACH_DIR:
				Intent intent0 = new Intent();
				intent0.putExtra("FILE_CHOOSER_PATH", setting.getHint());
				intent0.putExtra("FILE_CHOOSER_FOLDER", "FILE_CHOOSER_FOLDER");
				intent0.setClass(this, FileChooserActivity.class);
				startActivityForResult(intent0, requestCodePath);
				break;
			case SELECT_MOV_DIR:
				Intent intent = new Intent();
				// A blank backup hint falls back to the storage path from AppState as the
				// chooser's start folder.
				String initPath=(StringUtils.isBlank(setting.getHint())? AppState.getInstance(getApplicationContext()).getStoragePath():setting.getHint());
				intent.putExtra("FILE_CHOOSER_PATH", initPath);
				intent.putExtra("FILE_CHOOSER_FOLDER", "FILE_CHOOSER_FOLDER");
				intent.setClass(this, FileChooserActivity.class);
				startActivityForResult(intent, requestCodeFolder);
				break;
			case FILE_TYPE:
				FileTypeDialog typeSettings = new FileTypeDialog(this);
				typeSettings.show();
				break;
			case EXCLUDED_EXTENSIONS:
				new ExcludeListDialog(this).show();
				break;
			case SIZE_LIMIT:
				new FileSizeDialog(this).show();
				break;
		}
	}

	/**
	 * Builds the settings list from the current scan settings.
	 */
	private void loadSettings() {
		settingsList.clear();
		// Rows are added in SettingKey.values() order, so each row's index equals its key's
		// ordinal, which onActivityResult depends on. A key with no case below is still added,
		// with only its key set.
		for (SettingKey settingKey : SettingKey.values()) {
			ItemState setting=new ItemState(settingKey);
			switch (settingKey) {
				case DEF_SEACH_DIR:
					setting.setLabel(getString(R.string.settings_def_dir));
					setting.setDetail(AppState.getInstance(getApplicationContext()).getSettings().getSearchPath());
					setting.setHint(AppState.getInstance(getApplicationContext()).getSettings().getSearchPath());
					setting.setSelectionMode(SelectionMode.NONE);
					break;
				case SELECT_MOV_DIR:
					setting.setLabel(getString(R.string.settings_backup_dir));
					setting.setDetail(AppState.getInstance(getApplicationContext()).getSettings().getBackupDir());
					setting.setHint(AppState.getInstance(getApplicationContext()).getSettings().getBackupDir());
					setting.setSelectionMode(SelectionMode.NONE);
					break;
				case FILE_TYPE:
					setting.setLabel(getString(R.string.settings_file_type));
					// With isIncludeAll, this shows only the "all" label. Otherwise five slots are
					// joined, each a label or a single space, so with none set the text is five
					// spaces.
					StringBuilder fileType=new StringBuilder("");
					if(AppState.getInstance(getApplicationContext()).getSettings().isIncludeAll()) {
						fileType.append(getString(R.string.settings_file_all));
					} else {
						fileType.append(AppState.getInstance(getApplicationContext()).getSettings().isIncludeAudio()?getString(R.string.settings_audio):" ");
						fileType.append(AppState.getInstance(getApplicationContext()).getSettings().isIncludeVideo()?getString(R.string.settings_video):" ");
						fileType.append(AppState.getInstance(getApplicationContext()).getSettings().isIncludeDocs()?getString(R.string.settings_doc):" ");
						fileType.append(AppState.getInstance(getApplicationContext()).getSettings().isIncludeImages()?getString(R.string.settings_img):" ");
						fileType.append(AppState.getInstance(getApplicationContext()).getSettings().isIncludeArchives()?getString(R.string.settings_zip):" ");
					}
					setting.setDetail(fileType.toString());
					setting.setHint(fileType.toString());
					setting.setSelectionMode(SelectionMode.NONE);
					break;
				case EXCLUDED_EXTENSIONS:
					setting.setLabel(getString(R.string.settings_ext_exclude));
					setting.setDetail(AppState.getInstance(getApplicationContext()).getSettings().getExcludedExtensions().toString());
					setting.setHint(AppState.getInstance(getApplicationContext()).getSettings().getExcludedExtensions().toString());
					setting.setSelectionMode(SelectionMode.NONE);
					break;
				case SIZE_LIMIT:
					setting.setLabel(getString(R.string.settings_size_limit));
					if(AppState.getInstance(getApplicationContext()).getSettings().isLimitSize()) {
						// The minimum is kept in maxSize and the maximum in minSize, as FileSizeDialog
						// saves them and DuplicateFileFinder reads them.
						long minSizeLong=AppState.getInstance(getApplicationContext()).getSettings().getMinSize();
						long maxSizeLong=AppState.getInstance(getApplicationContext()).getSettings().getMaxSize();
						String minSize=FileUtils.formatSize(minSizeLong);
						String maxSize=FileUtils.formatSize(maxSizeLong);
						// Blank formatted parts are left out, and the two parts are joined with no
						// separator, giving "[Min. size: AMax. size: B]". If both parts are blank,
						// the hint is "[]".
						setting.setHint("[" +(StringUtils.isBlank(minSize)?"":"Min. size: "+minSize)+(StringUtils.isBlank(maxSize)?"":"Max. size: "+ maxSize) + "]");
						// Detail keeps the on/off flag as text, while the hint holds the display
						// string.
						setting.setDetail("true");
					} else {
						setting.setHint("Not set");
						setting.setDetail("false");
					}
					break;
				case INCLUDE_HIDDEN:
					setting.setLabel(getString(R.string.settings_inc_hidden));
					// Detail and hint hold the flag as "true" or "false", which saveSetting reads
					// back with Boolean.valueOf.
					setting.setDetail(AppState.getInstance(getApplicationContext()).getSettings().isIncludeHidden()+"");
					setting.setHint(AppState.getInstance(getApplicationContext()).getSettings().isIncludeHidden()+"");
					setting.setSelectionMode(SelectionMode.CHECKBOX);
					break;
				case INCLUDE_ZERO_SIZE:
					setting.setLabel(getString(R.string.settings_inc_zero_sized));
					setting.setDetail(AppState.getInstance(getApplicationContext()).getSettings().isIncludeZeroSize()+"");
					setting.setHint(AppState.getInstance(getApplicationContext()).getSettings().isIncludeZeroSize()+"");
					setting.setSelectionMode(SelectionMode.CHECKBOX);
					break;
				case INCLUDE_BACKUP_DIR:
					setting.setLabel(getString(R.string.settings_inc_backup));
					setting.setDetail(AppState.getInstance(getApplicationContext()).getSettings().isIncludeBackupDir()+"");
					setting.setHint(AppState.getInstance(getApplicationContext()).getSettings().isIncludeBackupDir()+"");
					setting.setSelectionMode(SelectionMode.CHECKBOX);
					break;
			}
			settingsList.add(setting);
		}
	}

	/**
	 * Applies the value of the given item to the scan settings and stores them.
	 */
	public void saveSetting(ItemState itemState) {
		// The object returned by AppState is changed, then passed to updateSettings to be stored.
		ScanSettings settings=AppState.getInstance(getApplicationContext()).getSettings();
		switch (itemState.getSource()) {
			case DEF_SEACH_DIR:
				settings.setSearchPath(itemState.getDetail());
				break;
			case SELECT_MOV_DIR:
				settings.setBackupDir(itemState.getDetail());
				break;
			case INCLUDE_HIDDEN:
				// Boolean.valueOf gives true only for "true" in any letter case; any other text,
				// or null, gives false.
				settings.setIncludeHidden(Boolean.valueOf(itemState.getDetail()));
				break;
			case INCLUDE_ZERO_SIZE:
				settings.setIncludeZeroSize(Boolean.valueOf(itemState.getDetail()));
				break;
			case INCLUDE_BACKUP_DIR:
				settings.setIncludeBackupDir(Boolean.valueOf(itemState.getDetail()));
				break;
		}
		// FILE_TYPE, EXCLUDED_EXTENSIONS and SIZE_LIMIT have no case above, so for them the
		// settings are stored unchanged.
		SearchRepository.getInstance(getApplicationContext()).updateSettings(settings);
	}

	/**
	 * Writes to the row of the last tap, not to a row chosen by the caller.
	 */
	public void updateCurrentValue(String value) {
		updateItemValue(selectedPosition, value);
	}

	public void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		
	}

	/**
	 * Creates the shared ad on MyApp when it is missing, then takes one step per call. If the ad
	 * is neither loaded nor loading, the call starts a load; if it is loaded, the call shows it;
	 * while it is loading, the call does nothing. So a first call starts the load, and a later
	 * call made after loading finishes shows the ad.
	 */
	public void showInterstitialAd() {
		// connectionChecker is created in onCreate before the first call, and it must not be null here.
		if (connectionChecker.isNetworkAvailable()) {
			if (MyApp.getInstance(this).featureFlags.isFifth) {
				if (MyApp.getInstance(this).interstitialAd == null) {
					MyApp.getInstance(this).interstitialAd = new InterstitialAdWrapper(getApplicationContext());
					MyApp.getInstance(this).interstitialAd.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
				}
				if (MyApp.getInstance(this).interstitialAd != null && !MyApp.getInstance(this).interstitialAd.isLoaded() && !MyApp.getInstance(this).interstitialAd.isLoading()) {
					MyApp.getInstance(this).interstitialAd.loadAd(MyApp.getInstance(this).adConfig);
				} else if (MyApp.getInstance(this).interstitialAd.isLoaded()) {
					MyApp.getInstance(this).interstitialAd.show();
				}
			}
		}
	}

	/**
	 * Called when leaving the screen; loads or shows the interstitial ad.
	 */
	public void showAdIfNeeded() {
		showInterstitialAd();
	}

	/**
	 * Process result for startActivityForResult queries
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed chooser changes nothing.
		if (resultCode == RESULT_OK) {
			// The request code tells which chooser returned. requestCodePath sets the search folder for
			// DEF_SEACH_DIR, and requestCodeFolder sets the backup folder for SELECT_MOV_DIR.
			if (data != null && requestCode==requestCodePath) {
				Bundle extras = data.getExtras();
				String calculatedFilePath=extras.getString("FILE_CHOOSER_RESPONSE_PATH");
				ScanSettings settings = AppState.getInstance(getApplicationContext()).getSettings();
				settings.setSearchPath(calculatedFilePath);
				SearchRepository.getInstance(getApplicationContext()).updateSettings(settings);
				// The path is set again on the settings from AppState after storing, so AppState
				// holds it whichever object getSettings returns.
				AppState.getInstance(getApplicationContext()).getSettings().setSearchPath(calculatedFilePath);
				// DEF_SEACH_DIR.ordinal() is this row's index because loadSettings adds rows in
				// enum order.
				updateItemValue(SettingKey.DEF_SEACH_DIR.ordinal(), calculatedFilePath);
			}
			if (data != null && requestCode==requestCodeFolder) {
				Bundle extras = data.getExtras();
				String calculatedFilePath=extras.getString("FILE_CHOOSER_RESPONSE_PATH");
				ScanSettings settings = AppState.getInstance(getApplicationContext()).getSettings();
				settings.setBackupDir(calculatedFilePath);
				SearchRepository.getInstance(getApplicationContext()).updateSettings(settings);
				AppState.getInstance(getApplicationContext()).getSettings().setBackupDir(calculatedFilePath);
				// The backup folder row is found by ordinal in the same way.
				updateItemValue(SettingKey.SELECT_MOV_DIR.ordinal(), calculatedFilePath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The ad step runs before super finishes the screen.
		showAdIfNeeded();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.app_settings);
		initToolbar();
		connectionChecker = new NetworkChecker(this);
		showInterstitialAd();
		listView = (ListView) findViewById(R.id.listViewSettings);
		// The list is filled before the adapter is built over it, so the first draw already has
		// every row.
		loadSettings();
		SettingsAdapter settingsAdapter=new SettingsAdapter(this, settingsList);
		listView.setAdapter(settingsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int listPos, long arg3) {
				// The adapter item is the ItemState for that position.
				ItemState selectedItem =(ItemState) listView.getItemAtPosition(listPos);
				SettingsActivity.this.selectedItem = selectedItem;
				// The clicked item and position are kept so that updateCurrentValue later
				// writes to the same row.
				SettingsActivity.this.selectedPosition=listPos;
				openSettingEditor(selectedItem);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings_default_latest, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The toolbar up arrow goes through onBackPressed, so it also runs the ad step.
				onBackPressed();
				retVal=true;
				break;
			}
			case R.id.action_rate_share: {
				// Opens the store app through a market: URI. If no app can handle it, the web page
				// is opened instead.
				Uri  uri = Uri.parse("market://details?id=com.example.duplicatephotofileremover");
				Intent gotoPlay = new Intent(Intent.ACTION_VIEW, uri);
				gotoPlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
								Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
								Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try
				{
					startActivity(gotoPlay);
				}
				catch (ActivityNotFoundException e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
											 Uri.parse("http://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover")));
				}
				retVal=true;
				break;
			}
			case R.id.action_share:
				// Any failure to start the share chooser is ignored, and the item still counts as
				// handled.
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "com.example.duplicatephotofileremover");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"
							+ "https://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover \n\n");
					startActivity(Intent.createChooser(shareIntent, "choose one"));
				} catch(Exception e) {
				}
				retVal=true;
				break;
			case R.id.action_more: {
				// Same store-app-then-web fallback as the rate item, but for the publisher search.
				Uri  uri = Uri.parse("market://search?q=pub:Example+Apps");
				Intent gotoPlay = new Intent(Intent.ACTION_VIEW, uri);
				gotoPlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
								Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
								Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(gotoPlay);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
											 Uri.parse("http://play.google.com/store/apps/developer?id=Example+Apps")));
				}
				retVal=true;
				break;
			}
			case R.id.action_default_settings:
				// This resets to defaults but keeps the current backup folder and profile id. The
				// defaults are stored and reloaded into AppState, then the rows are rebuilt and a
				// new adapter is set.
				ScanSettings defaultSettings=new ScanSettings(true);
				defaultSettings.setBackupDir(AppState.getInstance(getApplicationContext()).getSettings().getBackupDir());
				defaultSettings.setProfileId(AppState.getInstance(getApplicationContext()).getSettings().getProfileId());
				SearchRepository.getInstance(getApplicationContext()).updateSettings(defaultSettings);
				AppState.getInstance(getApplicationContext()).reloadSettings();
				loadSettings();
				((SettingsAdapter) listView.getAdapter()).notifyDataSetInvalidated();
				listView.setAdapter(new SettingsAdapter(this, settingsList));
				retVal=true;
				break;
			default:
				// Items not handled here go to the superclass, and its result is returned.
				retVal=super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

}
