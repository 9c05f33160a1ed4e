/*
 * Shows the duplicate file groups taken from AppState, split by mime type into five tabs, and lets
 * the user act on them. Each category keeps a full results list and a displayed list. The
 * displayed list is the object handed to that tab's DuplicateResultAdapter, so rebuildGroups
 * refills the lists in place and notifies the adapters. Tapping a group opens
 * ResultActionActivity, and the deleted paths it returns prune that group before every tab is
 * rebuilt. Saving binds FileResultSaverService. ResultSaveTask starts from the connection
 * callback, a broadcast receiver drives the progress dialog, and finishSave unbinds and
 * unregisters.
 */
package com.jaldelio.duplicatephotofileremover.activityies;

import app.dedup.BaseActivity;
import app.dedup.ActionType;
import app.dedup.AppState;
import app.dedup.DuplicateResultAdapter;
import app.dedup.FileItem;
import app.dedup.FolderGroup;
import app.dedup.InterstitialAdWrapper;
import app.dedup.NetworkChecker;
import app.dedup.SearchRepository;
import app.dedup.SizeComparator;
import app.dedup.StringUtils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;
import com.jaldelio.duplicatephotofileremover.services.FileResultSaverService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DuplicateResultActivity extends BaseActivity {

	/**
	 * Runs the save off the main thread once the service has connected. It reads saverService from
	 * the enclosing activity, and serviceIntent and the context from the activity passed in, which
	 * is that same instance.
	 */
	class ResultSaveTask extends AsyncTask<List<FolderGroup>,Integer,Integer>{

		private DuplicateResultActivity activity = null;
		
		ResultSaveTask(DuplicateResultActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected Integer doInBackground(List<FolderGroup>... params) {
			return saveResults(params);
		}
		
		/**
		 * Only the first list argument is used. The service call runs on the background thread,
		 * and the constant 10 is returned whatever the call does.
		 */
		protected Integer saveResults(List<FolderGroup>... params) {
			List<FolderGroup> results = params[0];
			publishProgress(new Integer[]{10});
			FileResultSaverService saverService = (FileResultSaverService)DuplicateResultActivity.this.saverService;
			saverService.saveResults(activity.serviceIntent,activity.getApplicationContext(),results);
			return 10;
		}
		
		protected void reportProgress(Integer... values) {
		}
		
		
		@Override
		protected void onPostExecute(Integer result) {
			finishSave(result);
		}
		
		 /**
		  * Runs on the main thread after the background work. Unbinding clears serviceBound, so
		  * the save button can start a new save, and unregistering stops later progress broadcasts
		  * from reopening the dialog.
		  */
		 protected void finishSave(Integer result) {
			if(progressDialog!=null){			
				progressDialog.dismiss();
			}
			unbindSaver();
			unregisterUpdates();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			reportProgress(values);
		}

		
	}
	
	/**
	 * Holds the group last tapped or long-pressed. onActivityResult prunes this group, so it must
	 * still be the tapped group when ResultActionActivity returns.
	 */
	private FolderGroup selectedItem = null;			
	private ActionType actionType = ActionType.NONE;
    private AlertDialog sortDialog = null;
    private Button removeButton = null;
    private Button saveButton = null;
    protected String fileType = null;
	/**
	 * Set by the connection callbacks: it is null until the service connects and again after it
	 * disconnects.
	 */
	private Service saverService = null;
	private ServiceConnection serviceConnection = null;
	private Intent serviceIntent = null;
	private ProgressDialog progressDialog = null;
	private TabHost tabHost = null;	
	
	/**
	 * Static value sent with startActivityForResult and matched in onActivityResult to recognise
	 * the answer from ResultActionActivity.
	 */
	private static int requestCode = 111;
	private ListView audioList = null;
	private ListView docList = null;
	private ListView imageList = null;
	private ListView otherList = null;
	private ListView videoList = null;	
	/**
	 * Created on the thread that builds the activity and passed to registerReceiver, so onReceive
	 * runs on that thread and can touch the dialog.
	 */
	private final Handler handler = new Handler();	
	/**
	 * Set from the bindService result and again on connection. It stops a second save while one is
	 * bound and stops unbinding twice.
	 */
	private boolean serviceBound = false;
	/**
	 * Makes register and unregister safe to repeat, since onResume, onPause and finishSave all
	 * call them.
	 */
	private boolean receiverRegistered = false;
	

	/**
	 * UPDATE_INTENT carries the progress value in the intent's flags, and the dialog is created
	 * when none is showing. UPDATE_INTENT_DONE dismisses it.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, final Intent intent) {
	        if (intent.getAction().equals("UPDATE_INTENT")) {                 
	        	if(progressDialog == null || !progressDialog.isShowing()){
	        		progressDialog = new ProgressDialog(DuplicateResultActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage(getString(R.string.progress_save));
					progressDialog.show();
	        	}
	        	
	        	int flag = intent.getFlags();
	        	// Progress only moves forward: at 40, an incoming 30 is ignored and an incoming 55
	        	// sets 55.
	        	if(flag >= progressDialog.getProgress()){	        		
	        		progressDialog.setProgress(flag); 
	        	}
	        }
	        if (intent.getAction().equals("UPDATE_INTENT_DONE")) { 
	        	if(progressDialog != null){        		
		        	progressDialog.dismiss(); 
	        	}
	        }
	    }
	};	
	   
	/**
	 * createServiceConnection must run first, because the connection passed here is read from that
	 * field. BIND_AUTO_CREATE creates the service if it is not running.
	 */
	private void bindSaverService() {	
		serviceIntent = new Intent(DuplicateResultActivity.this,FileResultSaverService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * serviceBound is set when the binding is made, so an unbind requested before the connection
	 * arrives releases it too. This runs from both finishSave and onDestroy. The flag stops the
	 * second call from unbinding again, which would throw IllegalArgumentException.
	 */
	private void unbindSaver(){
		if(serviceBound){
			unbindService(serviceConnection);				
			serviceBound = false;
		}
	}
	
	private void unregisterUpdates() {	
		if(receiverRegistered){
			unregisterReceiver(updateReceiver);
			receiverRegistered = false;
		}
	}
	
	/**
	 * A null permission accepts these actions from any sender, and the handler puts onReceive on
	 * the main thread.
	 */
	private void registerUpdates() {
		if(!receiverRegistered){
			IntentFilter filter = new IntentFilter();
			filter.addAction("UPDATE_INTENT");
			filter.addAction("UPDATE_INTENT_DONE");
			
			registerReceiver(updateReceiver,filter,null,handler);
			receiverRegistered = true;
		}
	}
	
	/**
	 * A new connection is built for each save. The cast to LocalBinder assumes an in-process
	 * binder, and the save begins only when onServiceConnected arrives, not on the button click.
	 */
	private void createServiceConnection() {	
		serviceConnection = new ServiceConnection() {			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				saverService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name,IBinder binder) {
				FileResultSaverService.LocalBinder saverBinder = (FileResultSaverService.LocalBinder)binder;					
				
				saverService = saverBinder.getService();
				serviceBound = true;				
				
				if(saverService != null){					
					// The task gets allResults as the list stands when the connection arrives.
					new ResultSaveTask(DuplicateResultActivity.this).execute(allResults);
				}
			}
		};
	}
	

	
	/**
	 * No option is preselected (-1). The chosen index is passed on as the SizeComparator option
	 * for the visible tab, and the dialog is kept in a field so the click listener can dismiss it.
	 */
	private void showSortDialog(){
		 Resources res = getResources();
		 String[] sortOptions = res.getStringArray(R.array.array_sort_options);
			
		 AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateResultActivity.this);
		 
		    builder.setTitle(getString(R.string.sort_option_title));
		    builder.setSingleChoiceItems(sortOptions, -1, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		            sortTab(item,true);
		            sortDialog.dismiss();
		        }
		    });
		    sortDialog = builder.create();		   
		    sortDialog.show();		    
	}
	
	/**
	 * Shows only the list for the given tag, refills its displayed list from the results list and
	 * refreshes its adapter. Any sort chosen earlier is therefore replaced by the results order
	 * when the tab is shown again. An unknown tag changes no list.
	 */
	private void showTab(String tab){
    	if("tab_audio".equals(tab)){
    		audioList.setVisibility(View.VISIBLE);
    		videoList.setVisibility(View.GONE);
    		imageList.setVisibility(View.GONE);
    		otherList.setVisibility(View.GONE);
    		docList.setVisibility(View.GONE);
    		
	    	audioDisplayed.clear();
			audioDisplayed.addAll(audioResults);
			((DuplicateResultAdapter)audioList.getAdapter()).notifyDataSetChanged();
    		
    	}else if("tab_video".equals(tab)){
    		videoList.setVisibility(View.VISIBLE);
    		audioList.setVisibility(View.GONE);
    		imageList.setVisibility(View.GONE);
    		otherList.setVisibility(View.GONE);
    		docList.setVisibility(View.GONE);
    		
	    	videoDisplayed.clear();
			videoDisplayed.addAll(videoResults);
			((DuplicateResultAdapter)videoList.getAdapter()).notifyDataSetChanged();
    	}else if("tab_images".equals(tab)){
    		imageList.setVisibility(View.VISIBLE);
    		videoList.setVisibility(View.GONE);
    		audioList.setVisibility(View.GONE);
    		otherList.setVisibility(View.GONE);
    		docList.setVisibility(View.GONE);
    		
	    	imageDisplayed.clear();
			imageDisplayed.addAll(imageResults);
			((DuplicateResultAdapter)imageList.getAdapter()).notifyDataSetChanged();
    	}else if("tab_doc".equals(tab)){
    		imageList.setVisibility(View.GONE);
    		videoList.setVisibility(View.GONE);
    		audioList.setVisibility(View.GONE);
    		otherList.setVisibility(View.GONE);
    		docList.setVisibility(View.VISIBLE);
    		
	    	docDisplayed.clear();
			docDisplayed.addAll(docResults);
			((DuplicateResultAdapter)docList.getAdapter()).notifyDataSetChanged();
    	}else if("tab_others".equals(tab)){
    		otherList.setVisibility(View.VISIBLE);
    		imageList.setVisibility(View.GONE);
    		videoList.setVisibility(View.GONE);
    		audioList.setVisibility(View.GONE);
    		docList.setVisibility(View.GONE);
    		
	    	otherDisplayed.clear();
			otherDisplayed.addAll(otherResults);
			
			((DuplicateResultAdapter)otherList.getAdapter()).notifyDataSetChanged();
    	}
    	// Refreshes the two summary counts for the tab just shown.
    	updateSummary(tab);
    	
    }
    
    /**
     * Targets the displayed list of the current fileType. With sort false it only hands the list
     * back to the adapter, which refreshes it after a selection change or removal. If fileType
     * matches no tab, nothing happens.
     */
    private void sortTab(int option,boolean sort) {
    	List<FolderGroup> objDisplayed = null;
		ListView targetList = null;
		
		if("tab_audio".equals(fileType)){
    		objDisplayed = audioDisplayed;
    		targetList = audioList;
    	}else if("tab_video".equals(fileType)){
    		objDisplayed = videoDisplayed;
    		targetList = videoList;
    	}else if("tab_images".equals(fileType)){
    		objDisplayed = imageDisplayed;
    		targetList = imageList;
    	}else if("tab_doc".equals(fileType)){
    		objDisplayed = docDisplayed;
    		targetList = docList;
    	}else if("tab_others".equals(fileType)){
    		objDisplayed = otherDisplayed;
    		targetList = otherList;
    	}
		if(objDisplayed != null && targetList != null){

			if(sort){
				// Sorts the displayed list in place, so the adapter and later removals see the new
				// order.
				Collections.sort(objDisplayed, new SizeComparator(option));
			}
			((DuplicateResultAdapter)targetList.getAdapter()).setItems(objDisplayed,false);
		}
	}

	/**
	 * Cancels every notification this app has posted.
	 */
	public static void clearNotifications(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancelAll();
	}
	
	/**
	 * The adapter wraps the very list passed here, which is why later code must mutate these lists
	 * and not replace them.
	 */
	private void bindList(final ListView listView,List<FolderGroup> results){
		listView.setAdapter(new DuplicateResultAdapter(this, results));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
	        	// Remembered so onActivityResult knows which group the returned deletions belong
	        	// to.
	        	selectedItem = (FolderGroup)listView.getItemAtPosition(position);
	            Intent actionIntent = new Intent();
				actionIntent.setClass(DuplicateResultActivity.this, ResultActionActivity.class);
				actionIntent.putExtra("INTENT_BUNDLE_SEARCH_VO", selectedItem);
				actionIntent.putExtra("INTENT_BUNDLE_FILE_TYPE",fileType);
				
				startActivityForResult(actionIntent, requestCode);
	        }
	    });
		
		// Returning true consumes the long press, so the item click does not also open the action
		// screen.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				selectedItem = (FolderGroup)listView.getItemAtPosition(position);	
				// Long press always marks the group checked, so toggleSelection always adds it.
				selectedItem.setChecked(true);
				toggleSelection(selectedItem);
				return true;
			}
        });
	}
	
	/**
	 * Drops the files whose paths were deleted. For example, a group of 3 files with 2 deleted
	 * keeps 1 and, no longer a duplicate, leaves allResults. All tabs are then rebuilt and the
	 * returned tab is shown.
	 */
	private void removeDeleted(List<String> deleteList,String typeStr){
		if(selectedItem != null && deleteList!=null){
			
			Iterator<FileItem> iterator = selectedItem.getFiles().iterator();
			
			while(iterator.hasNext()){
				if(deleteList.contains(iterator.next().getPath())){
					iterator.remove();
				}
			}
			// Zero or one remaining file means nothing is duplicated; rebuildGroups would skip
			// such a group anyway.
			if(selectedItem.getFiles().size() <= 1){
				allResults.remove(selectedItem);
			}
			rebuildGroups();
			showTab(typeStr);
		}
	}
	
	/**
	 * The first column counts groups and the second counts the files in them: groups of 2 and 3
	 * files show 2 and 5.
	 */
	private void updateSummary(String tab){

		if("tab_audio".equals(tab)){
			((TextView)findViewById(R.id.txtSummaryCol1SR)).setText(audioResults.size()+"");
			((TextView)findViewById(R.id.txtSummaryCol2SR)).setText(audioDuplicateCount+"");
    		
    	}else if("tab_video".equals(tab)){
    		((TextView)findViewById(R.id.txtSummaryCol1SR)).setText(videoResults.size()+"");
			((TextView)findViewById(R.id.txtSummaryCol2SR)).setText(videoDuplicateCount+"");
    	}else if("tab_images".equals(tab)){
    		((TextView)findViewById(R.id.txtSummaryCol1SR)).setText(imageResults.size()+"");
			((TextView)findViewById(R.id.txtSummaryCol2SR)).setText(imageDuplicateCount+"");
    	}else if("tab_doc".equals(tab)){
    		((TextView)findViewById(R.id.txtSummaryCol1SR)).setText(docResults.size()+"");
			((TextView)findViewById(R.id.txtSummaryCol2SR)).setText(docDuplicateCount+"");
    	}else if("tab_others".equals(tab)){
    		((TextView)findViewById(R.id.txtSummaryCol1SR)).setText(otherResults.size()+"");
			((TextView)findViewById(R.id.txtSummaryCol2SR)).setText(otherDuplicateCount+"");
    	}
	}
	
	/**
	 * Adds a tab only for a non-empty category, in the order audio, video, images, doc, others, so
	 * tab 0 is the first non-empty one. Each tab reuses a ListView from the layout.
	 */
	private void setupTabs(){
	    tabHost = (TabHost) findViewById(R.id.tabHostSR);
	    tabHost.setup();
	    if(audioResults != null && !audioResults.isEmpty()){
		    TabHost.TabSpec tab1spec = tabHost.newTabSpec("tab_audio");
		    tab1spec.setIndicator(getString(R.string.tab_audio));
		    tab1spec.setContent(new TabHost.TabContentFactory() {				
					@Override
					public View createTabContent(String tag) {						
						return audioList;
					}
				});	    
		    tabHost.addTab(tab1spec);
	    }
	    
	    if(videoResults != null && !videoResults.isEmpty()){
		    TabHost.TabSpec tab2spec = tabHost.newTabSpec("tab_video");
		    tab2spec.setIndicator(getString(R.string.tab_video));
		    tab2spec.setContent(new TabHost.TabContentFactory() {				
					@Override
					public View createTabContent(String tag) {						
						return videoList;
					}
		    });	    
		    tabHost.addTab(tab2spec);
	    }
	    
	    if(imageResults != null && !imageResults.isEmpty()){
		    TabHost.TabSpec tab3spec = tabHost.newTabSpec("tab_images");
		    tab3spec.setIndicator(getString(R.string.tab_images));
		    tab3spec.setContent(new TabHost.TabContentFactory() {				
					@Override
					public View createTabContent(String tag) {						
						return imageList;
					}
		    });	    
		    tabHost.addTab(tab3spec);
	    }
	    
	    if(docResults != null && !docResults.isEmpty()){
		    TabHost.TabSpec tab4spec = tabHost.newTabSpec("tab_doc");
		    tab4spec.setIndicator(getString(R.string.tab_doc));
		    tab4spec.setContent(new TabHost.TabContentFactory() {				
					@Override
					public View createTabContent(String tag) {						
						return docList;
					}
		    });	    
		    tabHost.addTab(tab4spec);
	    }
	    
	    if(otherResults != null && !otherResults.isEmpty()){
		    TabHost.TabSpec tab5spec = tabHost.newTabSpec("tab_others");
		    tab5spec.setIndicator(getString(R.string.tab_others));
		    tab5spec.setContent(new TabHost.TabContentFactory() {				
					@Override
					public View createTabContent(String tag) {						
						return otherList;
					}
		    });	    
		    tabHost.addTab(tab5spec);
	    }
	    
	    // fileType and the first showTab are set by hand because the change listener is installed
	    // only afterwards.
	    tabHost.setCurrentTab(0);
	    fileType = tabHost.getCurrentTabTag();
	    
	    // show the first tab explicitly, the listener is not yet set
	    showTab(tabHost.getCurrentTabTag());
	    
	    // Keeps fileType on the visible tab so that sortTab, updateSummary and the item-click
	    // extra target it.
	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	    	  @Override
	    	  public void onTabChanged(String tabId) {
	    		 fileType= tabId;	    	  
	    		 showTab(tabId);
	    	  }
	     });
	}
	
	/**
	 * For each category, the results list holds every group of that type and the displayed list is
	 * what its adapter shows.
	 */
	private List<FolderGroup> audioResults = null;
	private List<FolderGroup> audioDisplayed = null;
	
	private List<FolderGroup> docResults = null;
	private List<FolderGroup> docDisplayed = null;
	
	private ArrayList<FolderGroup> imageResults = null;
	private ArrayList<FolderGroup> imageDisplayed = new ArrayList<FolderGroup>();
	
	private List<FolderGroup> otherResults = null;
	private List<FolderGroup> otherDisplayed = null;
	
	private List<FolderGroup> videoResults = null;
	private List<FolderGroup> videoDisplayed = null;
	
    private List<FolderGroup> pendingResults = null;
	/**
	 * Checked groups awaiting removal; as a HashSet it relies on FolderGroup's equals and
	 * hashCode.
	 */
	private Set<FolderGroup> selectedItems = new HashSet<FolderGroup>();
	
	/**
	 * Lists that already exist are cleared in place so the adapters keep pointing at them. New
	 * lists are created only when a pair is missing. The counts are reset before the groups are
	 * redistributed.
	 */
	private void rebuildGroups() {
		
		if(audioResults!=null && audioDisplayed!=null){
			audioResults.clear();
			audioDisplayed.clear();
		}else{
			audioResults = new ArrayList<FolderGroup>();
			audioDisplayed = new ArrayList<FolderGroup>();
		}
		
		if(docResults!=null && docDisplayed!=null){
			docResults.clear();
			docDisplayed.clear();
		}else{
			docResults = new ArrayList<FolderGroup>();
			docDisplayed = new ArrayList<FolderGroup>();
		}		
		
		if(otherResults!=null && otherDisplayed!=null){
			otherResults.clear();
			otherDisplayed.clear();
		}else{
			otherResults = new ArrayList<FolderGroup>();
			otherDisplayed = new ArrayList<FolderGroup>();
		}
		
		if(videoResults!=null && videoDisplayed!=null){
			videoResults.clear();
			videoDisplayed.clear();
		}else{
			videoResults = new ArrayList<FolderGroup>();
			videoDisplayed = new ArrayList<FolderGroup>();
		}	
		
		if(imageResults!=null && imageDisplayed!=null){
			imageResults.clear();
			imageDisplayed.clear();
		}else{
			imageResults = new ArrayList<FolderGroup>();
			imageDisplayed = new ArrayList<FolderGroup>();
		}
		
		otherDuplicateCount = 0;
		audioDuplicateCount = 0;
		videoDuplicateCount = 0;
		imageDuplicateCount = 0;
		docDuplicateCount = 0;

		// With no results, every tab stays empty and allResults becomes an empty list for later
		// callers.
		if(allResults==null){
			allResults = new ArrayList<FolderGroup>();
			return;
		}
		
		// Sorts allResults in place with option 1, so each category list keeps that order.
		Collections.sort(allResults, new SizeComparator(1));
	
		// sort every group with more than one file into the list of its mime type
		for(FolderGroup group:allResults){		
			// Groups with no file list or a single file are skipped, as they hold no duplicates.
			if(group.getFiles()!=null && group.getFiles().size()>1){
				String mimeType = group.getMimeType();
				// Blank mime types go to others. The other tests match only the exact wildcard
				// strings, ignoring case, so a value like "image/png" falls through to others.
				if(StringUtils.isBlank(mimeType)){
					otherResults.add(group);
					otherDisplayed.add(group);
					otherDuplicateCount += group.getFiles().size();
					continue;
				}
				if("audio/*".equalsIgnoreCase(mimeType)){
					audioResults.add(group);
					audioDisplayed.add(group);
					audioDuplicateCount += group.getFiles().size();
					continue;
				}
				if("text/*".equalsIgnoreCase(mimeType)){
					docResults.add(group);
					docDisplayed.add(group);
					docDuplicateCount += group.getFiles().size();
					continue;
				}
				
				if("video/*".equalsIgnoreCase(mimeType)){
					videoResults.add(group);
					videoDisplayed.add(group);
					videoDuplicateCount += group.getFiles().size();
					continue;
				}
				
				if("image/*".equalsIgnoreCase(mimeType)){
					imageResults.add(group);
					imageDisplayed.add(group);
					imageDuplicateCount += group.getFiles().size();
					continue;
				}
				
				otherResults.add(group);
				otherDisplayed.add(group);
				otherDuplicateCount += group.getFiles().size();
			}
		}
		
	}		
	/**
	 * The adapter is refreshed only when the selection goes from empty to one or back to empty.
	 * Re-adding a group already in the set leaves its size unchanged.
	 */
	public void toggleSelection(FolderGroup group){
		if(group.isChecked()){
			selectedItems.add(group);
			
			if(selectedItems.size()==1){
				sortTab(0,false);
			}
		}else{
			selectedItems.remove(group);
			if(selectedItems.isEmpty()){
				sortTab(0,false);
			}
		}
	}
	
	private List<FolderGroup> allResults = null;
	/**
	 * Total files across all groups of each category, set in rebuildGroups and reduced when groups
	 * are removed.
	 */
	private int audioDuplicateCount=0,docDuplicateCount=0,imageDuplicateCount=0;
	private int otherDuplicateCount=0,videoDuplicateCount=0;
	NetworkChecker connectionChecker=null;
	
	private Toolbar toolbar = null;
	
	public void setupToolbar(){
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
	}
	
	/**
	 * Runs only with a network and the feature flag set. It creates the shared ad in MyApp on
	 * first use, starts loading it if it is neither loaded nor loading, and shows it once loaded.
	 * A call made while loading does nothing.
	 */
	public void loadInterstitial(){
		if(connectionChecker.isNetworkAvailable() && MyApp.getInstance(this).featureFlags.isThird){
			
			if(MyApp.getInstance(DuplicateResultActivity.this).secondAd==null){
	    		MyApp.getInstance(DuplicateResultActivity.this).secondAd = new InterstitialAdWrapper(getApplicationContext());
	    		MyApp.getInstance(DuplicateResultActivity.this).secondAd.setAdUnitId(getResources()
						.getString(R.string.test_interstitial_ad_unit_id));
			}
    		
    		if(MyApp.getInstance(DuplicateResultActivity.this).secondAd!=null){
    			if(!MyApp.getInstance(DuplicateResultActivity.this).secondAd.isLoaded() 
    					&& !MyApp.getInstance(DuplicateResultActivity.this).secondAd.isLoading()){
    				MyApp.getInstance(DuplicateResultActivity.this).secondAd.loadAd(MyApp.adConfig);	
    			}else if(MyApp.getInstance(DuplicateResultActivity.this).secondAd.isLoaded() ){
    				MyApp.getInstance(DuplicateResultActivity.this).secondAd.show();
    			}
    		}
		}
	}
	
	/**
	 * Delegates to loadInterstitial, so the ad appears only if an earlier call already loaded it.
	 */
	public void showInterstitial(){
		loadInterstitial();
	}

	 /**
	  * Only an OK result for requestCode with data is handled. The extras carry the deleted paths
	  * and the tab to reopen, and they apply to the group remembered in selectedItem.
	  */
	 @Override
	 protected void onActivityResult(int request, int result, Intent data) {
		 if(result == RESULT_OK && data != null){
			 if(request == requestCode){
				 Bundle bundle = data.getExtras();
				 removeDeleted(bundle.getStringArrayList("INTENT_BUNDLE_DELETED_LIST"),
						 bundle.getString("INTENT_BUNDLE_FILE_TYPE"));
				 
			 }
		 }
	 }

	/**
	 * Order matters: rebuildGroups must run before bindList, because four displayed lists are null
	 * until then. setupTabs comes after binding, because showTab reads each list's adapter.
	 */
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.search_result);
		
		setupToolbar();
		
		connectionChecker = new NetworkChecker(this);
		loadInterstitial();
		
		allResults = AppState.getInstance(getApplicationContext()).getFileGroups();

		rebuildGroups();
		otherList = (ListView) findViewById(R.id.listSearchResult);
		docList =  (ListView)findViewById(R.id.listViewDocs);
		audioList = (ListView) findViewById(R.id.listViewAudio);
		videoList =  (ListView)findViewById(R.id.listViewVideo);
		imageList =  (ListView)findViewById(R.id.listViewImages);

		bindList(otherList, otherDisplayed);
		bindList(docList, docDisplayed);
		bindList(audioList, audioDisplayed);
		bindList(videoList, videoDisplayed);
		bindList(imageList, imageDisplayed);
		
		saveButton = (Button)findViewById(R.id.btnSaveSR);
		removeButton = (Button)findViewById(R.id.btnRemoveFrmList);
	
		
		saveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {					
					// An empty result, or a save still bound, skips binding, and the save
					// starts once the service connects.
					if(!allResults.isEmpty() && !serviceBound){
						createServiceConnection();
						bindSaverService();
						registerUpdates();	
						
						showInterstitial();
					}
			}
		});
		
		
		removeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				// Becomes true once at least one group was selected, so an empty selection leaves
				// the screen untouched.
				boolean done = false;
				// Each selected group leaves allResults and its tab lists, and its file count is
				// subtracted. The tab is chosen by mimeType with the same tests as in
				// rebuildGroups.
				for(FolderGroup group: selectedItems){
					allResults.remove(group);
					String mimeType = group.getMimeType();
					
					if("audio/*".equalsIgnoreCase(mimeType)){
						audioResults.remove(group);
						audioDisplayed.remove(group);						
						audioDuplicateCount-=group.getFiles().size();
					}else if("text/*".equalsIgnoreCase(mimeType)){
						docResults.remove(group);
						docDisplayed.remove(group);						
						docDuplicateCount-=group.getFiles().size();
					}else if("video/*".equalsIgnoreCase(mimeType)){
						videoResults.remove(group);
						videoDisplayed.remove(group);						
						videoDuplicateCount-=group.getFiles().size();
					}else if("image/*".equalsIgnoreCase(mimeType)){
						imageResults.remove(group);
						imageDisplayed.remove(group);						
						imageDuplicateCount-=group.getFiles().size();
					}else{
						otherResults.remove(group);
						otherDisplayed.remove(group);						
						otherDuplicateCount-=group.getFiles().size();
					}
					
					
					done = true;
				}
				
				if(done){
					// clear all selected items, as they have been processed
					selectedItems.clear();
					// The counts were adjusted inside the loop, so the summary shows them without
					// a rebuild.
					updateSummary(fileType);
					sortTab(0,false);
				}
				
			}
		});
		
		
		setupTabs();	
		clearNotifications(getApplicationContext());
		
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_file_results_latest, menu);

		return true;
	}
	
	 /**
	  * Releases a binding still held if the activity is destroyed before the save finishes.
	  */
	 @Override
     protected void onDestroy() {
     	super.onDestroy();
     	unbindSaver();
     }
    
	 /**
	  * Cases that break fall through to the final return true. Unknown items go to the superclass.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    
	    switch(item.getItemId()) {
	    case android.R.id.home:
            onBackPressed();
            return true;
	    case R.id.action_rate_share:
        	  // The market URI needs a store app, and the web URL is the fallback when none
        	  // handles it.
        	  Uri marketPath = Uri.parse("market://details?id=com.example.duplicatephotofileremover");
              Intent myIntent = new Intent(Intent.ACTION_VIEW,marketPath);
              myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
              try {
      	    	startActivity(myIntent);
      	    } catch (ActivityNotFoundException exc) {      	             
      	        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover")));
      	    }        
          return true;
	    case R.id.action_share:
	    	// Any failure while sharing is swallowed and the menu item is still reported handled.
	    	try {
	            Intent i = new Intent(Intent.ACTION_SEND);
	            i.setType("text/plain");
	            i.putExtra(Intent.EXTRA_SUBJECT, "com.example.duplicatephotofileremover");      
	            String sAux = "\nLet me recommend you this application\n\n";
	            sAux = sAux + "https://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover \n\n";
	            i.putExtra(Intent.EXTRA_TEXT, sAux);
	            startActivity(Intent.createChooser(i, "choose one"));
	        } catch(Exception e) {
	        
	        }  
	    	return true; 
	    case R.id.action_more:
	    	 Uri marketPath1 = Uri.parse("market://search?q=pub:Sample+Studio");
	         Intent myIntent2 = new Intent(Intent.ACTION_VIEW,marketPath1);
	         myIntent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	         try {
		    	startActivity(myIntent2);
		    } catch (ActivityNotFoundException exc) {      	             
		        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
		    }        
	     return true; 	
	    case R.id.menuSortResults:
			showSortDialog();
			break;
		case R.id.menuDeleteResults:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Hide Results");
			builder.setMessage("Do Not worry! This will clear your search results temporarily, you can reproduce it again")
				    .setCancelable(false)
				    .setPositiveButton("Yes",
				            new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        	
				        	// allResults is cleared first so rebuildGroups leaves every tab empty.
				        	// SearchRepository is then asked to clear its files as well.
				        	allResults.clear();
				        	rebuildGroups();
							SearchRepository.getInstance(getApplicationContext()).clearFiles();
							sortTab(0,false);
							updateSummary(fileType);
				        }
				    })
				    .setNegativeButton("No", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			
			 
			AlertDialog alert = builder.create();
			alert.show();
			
			break;
		// Marks every group checked and selects all of them, then rebuilds the tabs from
		// allResults and refreshes the visible one.
		case R.id.menuUnchekAll:
			selectedItems.clear();
			for(FolderGroup group: allResults){
				group.setChecked(true);
				selectedItems.add(group);
			}
			
			rebuildGroups();
			sortTab(0,false);
			
			break;
		default:
			return super.onOptionsItemSelected(item);
	    }

	    return true;
	}

	
	 /**
	  * Tries the interstitial before the normal back handling closes the screen.
	  */
	 @Override
	 public void onBackPressed() {
   	  showInterstitial();
   	  super.onBackPressed();
	}
	
	/**
	 * Progress broadcasts are received only while the activity is in the foreground; those sent
	 * while paused are missed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterUpdates();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		registerUpdates();
	}
}
