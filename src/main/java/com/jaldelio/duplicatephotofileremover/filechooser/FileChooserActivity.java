/*
 * Lets the user browse folders from a start path given in the launching intent and returns the
 * chosen folder as the FILE_CHOOSER_RESPONSE_PATH result. Tapping a row pushes the current folder
 * onto history and opens the tapped one. The back key, the toolbar arrow and the Up menu item
 * climb through resolveParentPath, switch to a list of storage roots when it answers "MNT_DIR",
 * and pop history once currentPath equals storagePath. currentPath, storagePath and the two root
 * paths are the state these steps share. A shared interstitial ad may be loaded on create and
 * shown on the way out.
 */
package com.jaldelio.duplicatephotofileremover.filechooser;

import app.dedup.ScanSettings;
import app.dedup.AppState;
import app.dedup.BaseActivity;
import app.dedup.FileChooserAdapter;
import app.dedup.FileItem;
import app.dedup.FileUtils;
import app.dedup.InterstitialAdWrapper;
import app.dedup.NetworkChecker;
import app.dedup.StorageScanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FileChooserActivity extends BaseActivity {

	private static final String EXTERNAL_SD_CARD_FOLDER = "extSdCardPath";
	private static final String SD_CARD_FOLDER = "sdCardPath";

	/**
	 * Set from the launching intent: true only when the FILE_CHOOSER_FOLDER extra holds that same
	 * string, and left true when the intent has no extras.
	 */
	private boolean folderMode = true;
	private Button cancelButton;
	private Button selectButton;
	/**
	 * Copied from the saved scan settings in onCreate and passed to every folder listing, so
	 * hidden folders appear only when scans include them.
	 */
	private boolean showHidden;
	private ListView listView = null;
	/**
	 * Keeps this default text unless loadStorageRoots finds an "externalsdcard" root.
	 * resolveParentPath compares paths against it, and against sdCardPath, to tell when a path has
	 * reached a root.
	 */
	private String externalSdCardPath = EXTERNAL_SD_CARD_FOLDER;
	private String sdCardPath = SD_CARD_FOLDER;
	/**
	 * Built by buildRootList on the first showRoots and reused afterwards.
	 */
	private List<FileItem> rootItems = null;
	/**
	 * Holds the folders left by tapping an entry. Back or Up pops it only when currentPath equals
	 * storagePath.
	 */
	private Stack<FileItem> history = new Stack<FileItem>();
	/**
	 * The level where climbing stops. It is either "MNT_DIR", meaning the roots list, when storage
	 * roots were found, or else the stored default path from AppState.
	 */
	private String storagePath = "storagePath";
	/**
	 * The folder currently listed and returned on Select. It starts as the FILE_CHOOSER_PATH extra
	 * and becomes "storage" while the roots list is shown.
	 */
	private String currentPath;
	private Map<String, File> storageRoots;

    NetworkChecker connectionChecker = null;
    private Toolbar toolbar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser);


        // Must exist before showInterstitialAd, which checks the network through it.
        connectionChecker = new NetworkChecker(this);
		showInterstitialAd();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if ("FILE_CHOOSER_FOLDER".equals(bundle.getString("FILE_CHOOSER_FOLDER"))) {
				folderMode = true;
			} else {
				folderMode = false;
			}
			currentPath = bundle.getString("FILE_CHOOSER_PATH");
		}

        // Must come before the title update below and before any openDirectory call, since those
        // use the toolbar field it fills.
        setupToolbar();

		// Fills storagePath and the root paths before any back or Up navigation reads them.
		loadStorageRoots();
		cancelButton = (Button) findViewById(R.id.btnCancelFC);
		selectButton = (Button) findViewById(R.id.btnSelectFC);
		listView = (ListView) findViewById(R.id.listViewFChooser);

		toolbar.setTitle(currentPath);

		ScanSettings settings = AppState.getInstance(this).getSettings();
		showHidden = settings.isIncludeHidden();

		// Lists the start folder's subfolders directly; every later listing goes through
		// openDirectory.
		List<FileItem> items = FileUtils.listFolders(currentPath, showHidden);

		FileChooserAdapter adapter = new FileChooserAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Records the folder being left, as both name and path, so a back step at
				// storagePath can return to it.
				history.push(new FileItem(currentPath, currentPath));
				openDirectory((FileItem)listView.getItemAtPosition(position));
			}
		});

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("FILE_CHOOSER_RESPONSE_PATH", currentPath);
				// When this activity is hosted inside a parent activity, the result is set on the
				// parent; otherwise it is set here.
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, intent);
				} else {
					getParent().setResult(Activity.RESULT_OK, intent);
				}
				// finish only schedules the close, so finishWithAd still runs and may show an
				// interstitial as the chooser leaves.
				finish();

                finishWithAd();
            }
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
                finishWithAd();
            }
		});

        selectButton.setTypeface(MyApp.getInstance(this).getRegularTypeface());
        cancelButton.setTypeface(MyApp.getInstance(this).getRegularTypeface());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces the adapter's items with dirItem's subfolders, then moves currentPath and the title
	 * to it. Select is hidden for "/storage" and "/storage/emulated" (in any case), so those
	 * container folders can't be returned. It is shown again for every other folder.
	 */
	private void openDirectory(FileItem dirItem) {
		List<FileItem> items = FileUtils.listFolders(dirItem.getPath(), showHidden);
		if("/storage".equalsIgnoreCase(dirItem.getPath())){
			selectButton.setVisibility(View.INVISIBLE);
		}else if("/storage/emulated".equalsIgnoreCase(dirItem.getPath())){
			selectButton.setVisibility(View.INVISIBLE);
		}else{
			selectButton.setVisibility(View.VISIBLE);
		}
		((FileChooserAdapter)listView.getAdapter()).setItems(items);
		currentPath = dirItem.getPath();
        toolbar.setTitle(currentPath);
	}

	/**
	 * With no detected roots, storagePath becomes AppState's stored path, so climbing stops there
	 * and further back steps pop history. Otherwise storagePath is "MNT_DIR". resolveParentPath
	 * hands that back once a path reaches a root, and callers answer by showing the roots list.
	 * The "sdcard" and "externalsdcard" entries, when present, replace the root paths.
	 */
	private void loadStorageRoots() {
		String defaultPath = AppState.getInstance(this).getStoragePath();
		storageRoots = StorageScanner.getStorageRoots();
		if (storageRoots == null || storageRoots.isEmpty()) {
			storagePath = defaultPath;
		} else {
			storagePath = "MNT_DIR";
			File sdcard = storageRoots.get("sdcard");
			File externalSdCard = storageRoots.get("externalsdcard");
			if (sdcard != null) {
				sdCardPath = sdcard.getPath();
			}
			if (externalSdCard != null) {
				externalSdCardPath = externalSdCard.getPath();
			}
		}
	}

    /**
     * Turns on the up arrow, which arrives in onOptionsItemSelected as android.R.id.home and is
     * routed to onBackPressed.
     */
    public void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(currentPath);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Acts only when a network is available and featureFlags.isSecond is set. The wrapper lives on
     * MyApp, so one ad is shared across activities and is created once, with the ad unit id from
     * resources. A call that finds it neither loaded nor loading starts a load with
     * MyApp.adConfig; a call that finds it loaded shows it. So the call from onCreate typically
     * starts the load, and a later call such as finishWithAd shows it.
     */
    public void showInterstitialAd()
    {
        if (connectionChecker.isNetworkAvailable() && MyApp.getInstance(FileChooserActivity.this).featureFlags.isSecond) {

            if (MyApp.getInstance(FileChooserActivity.this).interstitialAd == null) {
                MyApp.getInstance(FileChooserActivity.this).interstitialAd = new InterstitialAdWrapper(getApplicationContext());
                MyApp.getInstance(FileChooserActivity.this).interstitialAd.setAdUnitId(FileChooserActivity.this.getResources().getString(R.string.test_interstitial_ad_unit_id));
            }

            if (MyApp.getInstance(FileChooserActivity.this).interstitialAd != null && !MyApp.getInstance(FileChooserActivity.this).interstitialAd.isLoaded() && !MyApp.getInstance(FileChooserActivity.this).interstitialAd.isLoading()) {
                MyApp.getInstance(FileChooserActivity.this).interstitialAd.loadAd(MyApp.getInstance(FileChooserActivity.this).adConfig);
            } else if (MyApp.getInstance(FileChooserActivity.this).interstitialAd.isLoaded()){
                MyApp.getInstance(FileChooserActivity.this).interstitialAd.show();
            }
        }
    }

    /**
     * Runs the same load-or-show check as onCreate, on the way out through Select or Cancel.
     */
    public void finishWithAd()
    {
        showInterstitialAd();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_file_chooser, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow steps up one folder, like the back key, instead of closing
			// the chooser.
			case android.R.id.home:
				this.onBackPressed();
				return true;
            case R.id.action_share:
                // If building or starting the chooser throws, nothing is shown and the item still
                // counts as handled.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "com.samplestudio.duplicatephotofileremover");
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.samplestudio.duplicatephotofileremover \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch(Exception e) {
                    
                }
                return true;
            case R.id.action_more:
                final Uri uri = Uri.parse("market://search?q=pub:Sample+Studio");
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Opens the store in its own task and keeps it out of this app's history. When no
                // app handles the market: scheme, the web page is opened instead.
                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateAppIntent);

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
                }
                return true;
            case R.id.action_rate_share:
                final Uri marketUri = Uri.parse("market://details?id=com.samplestudio.duplicatephotofileremover");
                final Intent gotoMarketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                gotoMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(gotoMarketIntent);

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.samplestudio.duplicatephotofileremover")));
                }
                return true;
            // Uses the same navigation as onBackPressed.
            case R.id.action_file_up:
                if (!storagePath.equals(currentPath)) {
                    String parent = resolveParentPath(currentPath);
                    if("MNT_DIR".equals(parent)){
                        showRoots();
                    } else{
                        openDirectory(new FileItem(parent, parent));
                    }
                } else if (!history.isEmpty()) {
                    FileItem item3 = history.pop();
                    openDirectory(item3);
                }
                return true;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onBackPressed() {
		if (!storagePath.equals(currentPath)) {
			String parent = resolveParentPath(currentPath);
			if("MNT_DIR".equals(parent)){
				showRoots();
			} else{
				openDirectory(new FileItem(parent, parent));
			}
		} else if (!history.isEmpty()) {
			FileItem item = history.pop();
			openDirectory(item);
		}
	}

	/**
	 * Returns storagePath in three cases: path is one of the two root paths, its parent is a root
	 * path or "/", or it has no parent. Otherwise it returns the plain parent. Example with
	 * sdCardPath "/storage/emulated/0": "/storage/emulated/0/DCIM/Camera" gives
	 * "/storage/emulated/0/DCIM", while "/storage/emulated/0/DCIM" gives storagePath, because its
	 * parent is the root itself.
	 */
	private String resolveParentPath(String path) {
		String parent = storagePath;
		if (externalSdCardPath.equals(path) || sdCardPath.equals(path)) {
			parent = storagePath;
		} else {
			parent = new File(path).getParent();
			if (parent == null || externalSdCardPath.equals(parent) || sdCardPath.equals(parent) || "/".equals(parent)) {
				parent = storagePath;
			}
		}
		return parent;
	}

	/**
	 * The root list is built on first use and reused afterwards. currentPath becomes the literal
	 * "storage", not a real directory path, and Select is hidden as for the other containers.
	 */
	private void showRoots() {
		if(rootItems == null){
			buildRootList();
		}
		selectButton.setVisibility(View.INVISIBLE);
		((FileChooserAdapter)listView.getAdapter()).setItems(rootItems);
		currentPath = "storage";
		toolbar.setTitle(currentPath);
	}
	
	/**
	 * Adds the "sdcard" root first, then "externalsdcard". A root is skipped when it is missing or
	 * its folder name is "emulated" in any case. Each item gets the folder name as its name and
	 * the full path as its path. Needs storageRoots to be non-null.
	 */
	private void buildRootList() {
		rootItems = new ArrayList<FileItem>();
		File sdcard = storageRoots.get("sdcard");
		File externalSdCard = storageRoots.get("externalsdcard");
		if(sdcard != null && !"emulated".equalsIgnoreCase(sdcard.getName())){
			FileItem fileItem = new FileItem();
			fileItem.setName(sdcard.getName());
			fileItem.setPath(sdcard.getPath());
			rootItems.add(fileItem);
		}
		if(externalSdCard != null && !"emulated".equalsIgnoreCase(externalSdCard.getName())){
			FileItem fileItem = new FileItem();
			fileItem.setName(externalSdCard.getName());
			fileItem.setPath(externalSdCard.getPath());
			rootItems.add(fileItem);
		}
	}

}
