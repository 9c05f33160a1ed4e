/*
 * Lets the user choose whether duplicate contacts are matched by name or by phone number, then
 * runs the search through a bound local service and reports the outcome. Pressing the search
 * button records a start time and binds the service. Once the connection arrives, an AsyncTask
 * calls the service's contact search off the main thread while a progress dialog offers a Cancel
 * button. On completion the activity posts a notification and shows a summary dialog. Dismissing
 * it unbinds and stops the service and, when groups were found, stores them in the shared app
 * state and opens the results screen.
 */
package com.jaldelio.duplicatephotofileremover.contacts;

import app.dedup.AppState;
import app.dedup.BaseActivity;
import app.dedup.ContactMatchMode;
import app.dedup.InterstitialAdWrapper;
import app.dedup.MessageDialog;
import app.dedup.NetworkChecker;
import app.dedup.ResultEntry;
import app.dedup.ResultGroup;
import app.dedup.StringUtils;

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
import android.widget.RadioGroup;

import com.google.android.gms.ads.NativeExpressAdView;
import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;
import com.jaldelio.duplicatephotofileremover.services.DuplicateFinderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateCntctActivity extends BaseActivity {
    /**
     * Created lazily by the task's first progress update and dismissed in onPostExecute, so it is
     * null until a search has started.
     */
    private ProgressDialog progressDialog;

    private RadioGroup searchTypeGroup;
    private Button searchButton;

    /**
     * Set by startSearchService; the same intent is handed to the service's search and later to
     * stopService.
     */
    private Intent serviceIntent;
    private DuplicateFinderService finderService;
    /**
     * Binding completes asynchronously, so the search task is started only here, once
     * finderService holds the binder's service; doInBackground dereferences it without a check.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            DuplicateFinderService.LocalBinder binder = (DuplicateFinderService.LocalBinder) service;
            finderService = binder.getService();
            serviceBound = true;
            if (finderService != null) {
                DuplicateSearchTask task = new DuplicateSearchTask(DuplicateCntctActivity.this);
                task.execute();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            finderService = null;
        }
    };
    /**
     * Guards unbindFinderService, which is reached from dialog dismissal, the Cancel button and
     * onDestroy, so unbindService runs at most once per binding.
     */
    private boolean serviceBound = false;

    /**
     * Starts as BY_NAME; onCreate may override it from the intent extra and the radio group
     * changes it afterwards.
     */
    private ContactMatchMode searchType = ContactMatchMode.BY_NAME;

    /**
     * Both stay -1 until a search runs; their difference gives the duration shown to the user.
     */
    private long startTime = -1;
    private long endTime = -1;


    /**
     * Cancels every notification this app has posted, including the completion notice from
     * onSearchComplete.
     */
    private void cancelNotifications(Context context){
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(DuplicateCntctActivity.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Each map entry becomes a ResultGroup titled by its first entry's name or phone number,
     * depending on the search type, so every list must be non-empty. The groups travel through
     * AppState; only the search type name goes into the intent as an extra.
     */
    private void showResults(Map<Integer, List<ResultEntry>> resultMap) {
        List<ResultGroup> resultGroups = new ArrayList<ResultGroup>();
        // The key order, and so the group order, follows the map's own iteration order.
        Integer[] groupIds = resultMap.keySet().toArray(new Integer[]{});
        String title;
        for (Integer groupId : groupIds) {

            if (ContactMatchMode.BY_NAME == this.searchType) {
                title = resultMap.get(groupId).get(0).getName();
            } else {
                title = resultMap.get(groupId).get(0).getPhoneNumber();
            }
            resultGroups.add(new ResultGroup(groupId, title, resultMap.get(groupId)));
        }

        AppState.getInstance(this).setContactGroups(resultGroups);

        Intent intent = new Intent();
        intent.setClass(DuplicateCntctActivity.this, DuplicateContactsResultActivity.class);
        intent.putExtra("INTENT_BUNDLE_SEARCH_TYPE", this.searchType.name());

        startActivity(intent);
    }

    /**
     * A null map ends here silently, though onPostExecute has already replaced null with an empty
     * map.
     */
    private void onSearchComplete(Map<Integer, List<ResultEntry>> resultMap) {
        if (null == resultMap)
            return;

        // For example, two groups holding 3 and 2 contacts give grpsCount 2 and totalCount 5.
        final int grpsCount = resultMap.size();
        int totalCount = 0;
        for (Integer integer : resultMap.keySet()) {
            totalCount += resultMap.get(integer).size();
        }

        this.endTime = System.currentTimeMillis();
        // Integer division truncates, so 2500 ms of searching reports 2 seconds.
        final long duration = (this.endTime - this.startTime) / 1000;

        NotificationManager notificationManager = (NotificationManager) getSystemService(DuplicateCntctActivity.NOTIFICATION_SERVICE);
        Notification notification;
        Notification.Builder notificationBuilder = new Notification.Builder(this);

        // Tapping the notification starts an activity from this activity's launching intent
        // through a PendingIntent with request code 0.
        notificationBuilder.setSmallIcon(R.drawable.noti_logo).setContentTitle(getString(R.string.duplicate_contact_found))
                .setContentText("Found "+grpsCount+" in "+duration+"seconds")
                .setTicker("Done.")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT));

        // Notification.Builder.build() is used above API 16; at API 16 and below the deprecated
        // getNotification() is called.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            notification=notificationBuilder.build();
        } else {
            notification=notificationBuilder.getNotification();
        }

        // Assigning the field replaces any flags the builder set with FLAG_AUTO_CANCEL alone, so
        // tapping the notification clears it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(123, notification);

        // The question text stays empty when no groups were found and carries the found alert
        // otherwise.
        String questionmsg ="";
        if(resultMap.size() == 0)
        {
            questionmsg = "";
        } else {
            questionmsg = getString(R.string.alert_duplicate_found);
        }
        String msg =duration+ " seconds took to find Duplicate" ;
        // With matches, the group count is appended after the duration line; with none, the whole
        // message is replaced by the not-found text and the duration is dropped.
        if(totalCount>0){
            msg=msg.concat("\n"+getString(R.string.alert_dup_contact_msg)+grpsCount);
        } else {
            msg=getString(R.string.alert_duplicate_not_found);
        }
        // Runs on dismissal: the service is released first, the results screen opens only when
        // groups exist, and the notifications are cleared last.
        new MessageDialog(this, new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                unbindFinderService();
                finderService.stopService(serviceIntent);
                if (grpsCount > 0) {
                    showResults(resultMap);

                }
                cancelNotifications(getApplicationContext());
            }
        }).showDialog(msg,questionmsg);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the search itself begins only in
     * onServiceConnected, not here.
     */
    private void startSearchService(Intent serviceIntent) {
        this.serviceIntent = serviceIntent;
        this.serviceIntent.putExtra("START_TIME", this.startTime);
        this.serviceBound = bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Static, so it holds the activity through an explicit field and reads the activity's private
     * fields directly.
     */
    static class DuplicateSearchTask extends AsyncTask<Void, Integer, Map<Integer, List<ResultEntry>>> {
        private DuplicateCntctActivity activity = null;

        public DuplicateSearchTask(DuplicateCntctActivity activity) {
            this.activity = activity;
        }

        protected Map<Integer, List<ResultEntry>> doInBackground(Void... params) {
            // The single value 10 is published only so that onProgressUpdate, on the UI thread,
            // builds and shows the dialog before the long search runs.
            this.publishProgress(10);
            return this.activity.finderService.findDuplicateContacts(this.activity.serviceIntent, this.activity.searchType);
        }

        protected void onProgressUpdate(Integer... progress) {
            // A new dialog is built only when none exists or the previous one is no longer
            // showing; otherwise only its progress is updated.
            if (null == this.activity.progressDialog || !this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog = new ProgressDialog(this.activity, R.style.MyDialogTheme);
                this.activity.progressDialog.setMessage(this.activity.getString(R.string.progress_searching_dup_contcts));
                this.activity.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                        this.activity.getString(R.string.general_cancel), this.cancelListener);
                this.activity.progressDialog.setCanceledOnTouchOutside(false);
                // With back and outside touches disabled, the Cancel button is the only way to
                // stop a running search from the dialog.
                this.activity.progressDialog.setCancelable(false);
                this.activity.progressDialog.show();
            }
            this.activity.progressDialog.setProgress(progress[0]);
        }

        protected void onPostExecute(Map<Integer, List<ResultEntry>> result) {
            // An empty map lets onSearchComplete still run: grpsCount is 0, so the not-found
            // message shows and no results screen opens.
            if (null == result) {
                result = new HashMap<Integer, List<ResultEntry>>();
            }
            this.activity.progressDialog.dismiss();
            this.activity.onSearchComplete(result);
        }

        /**
         * cancel(true) interrupts the background thread, and AsyncTask then calls onCancelled
         * instead of onPostExecute, so no summary dialog or notification follows a cancel.
         */
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DuplicateSearchTask.this.activity.finderService.cancelSearch();
                DuplicateSearchTask.this.activity.unbindFinderService();
                DuplicateSearchTask.this.activity.finderService.stopService(activity.serviceIntent);
                DuplicateSearchTask.this.cancel(true);
            }
        };
    }

    /**
     * Assigned in onCreate; showInterstitialAd dereferences it and must not run earlier.
     */
    NetworkChecker connectionChecker = null;
    private void setupAds() {
        // The native ad view is loaded with the shared request configuration held by MyApp.
        NativeExpressAdView adView=(NativeExpressAdView) findViewById(R.id.adView);
        adView.loadAd(MyApp.getInstance(this).adConfig);
    }

    private void unbindFinderService(){
        if(this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
    }
    private Toolbar toolbar=null;
    /**
     * Installs the layout's toolbar as the action bar and turns on the up arrow, which
     * onOptionsItemSelected handles as android.R.id.home.
     */
    public void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
    /**
     * Needs connectionChecker, which onCreate sets first. A call while nothing is loaded only starts
     * loading; a later call shows the ad once it has loaded.
     */
    public void showInterstitialAd() {

        // Nothing happens without a network connection or when the isEight feature flag is off.
        if(connectionChecker.isNetworkAvailable() && MyApp.getInstance(this).featureFlags.isEight) {
            // The wrapper is kept on the MyApp instance, so later calls reuse the same object and
            // its load state.
            if (MyApp.getInstance(this).interstitialAd == null) {
                MyApp.getInstance(this).interstitialAd = new InterstitialAdWrapper(getApplicationContext());
                MyApp.getInstance(this).interstitialAd.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
            }
            // Loading starts only when the ad is neither loaded nor loading; a call made while it
            // is still loading does nothing.
            if (MyApp.getInstance(this).interstitialAd != null && !MyApp.getInstance(this).interstitialAd.isLoaded() && !MyApp.getInstance(this).interstitialAd.isLoading()) {
                MyApp.getInstance(this).interstitialAd.loadAd(MyApp.getInstance(this).adConfig);
            } else {
                if (MyApp.getInstance(this).interstitialAd.isLoaded()) {
                    MyApp.getInstance(this).interstitialAd.show();
                }
            }
        }
    }
    public void showAdIfReady() {
        showInterstitialAd();
    }
    /**
     * Tries to show the interstitial before the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        showAdIfReady();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the orientation so that rotating the device does not rotate the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.search_contacts);
        Bundle extras = getIntent().getExtras();
        if(null != extras){
            // The key matches the extra showResults sends; valueOf throws IllegalArgumentException
            // if the value is not a ContactMatchMode constant name.
            String value = extras.getString("INTENT_BUNDLE_SEARCH_TYPE");
            if(!StringUtils.isBlank(value)){
                this.searchType = ContactMatchMode.valueOf(value);
            }
        }
        setupToolbar();
        connectionChecker=new NetworkChecker(this);
        // Ads are set up only with a network connection; showInterstitialAd here usually only
        // starts loading the interstitial.
        if(connectionChecker.isNetworkAvailable()) {
            setupAds();
            showInterstitialAd();
        }
        this.searchTypeGroup = (RadioGroup) findViewById(R.id.rdBtnSearchTypeDC);
        this.searchButton = (Button) findViewById(R.id.btnSearchSC);

        this.searchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves searchType unchanged.
                switch (checkedId) {
                    case R.id.rdBtnStName:
                        DuplicateCntctActivity.this.searchType = ContactMatchMode.BY_NAME;
                        break;
                    case R.id.rdBtnStNo:
                        DuplicateCntctActivity.this.searchType = ContactMatchMode.BY_PHONE_NO;
                        break;
                }
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The start time is taken before binding, so the reported duration includes
                // service startup as well as the search.
                DuplicateCntctActivity.this.startTime = System.currentTimeMillis();
                startSearchService(new Intent(DuplicateCntctActivity.this, DuplicateFinderService.class));
                // A second interstitial attempt right after binding can show the ad loaded during
                // onCreate.
                DuplicateCntctActivity.this.showAdIfReady();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding if the activity is destroyed while a search is still bound.
        this.unbindFinderService();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_rate_share:
                // The market: scheme opens a store app; if no activity can handle it, the catch
                // falls back to the store's web page.
                String url = "market://details?id=com.example.duplicatephotofileremover";
                Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                // NO_HISTORY keeps the store screen off the back stack, and the document flags
                // open it as a separate task.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(i);
                } catch(ActivityNotFoundException ex) {
                    // Code For back to market fail
                    startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("http://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover")));
                }
                return true;
            case R.id.action_share:
                // Any failure while building or launching the share chooser is swallowed, and the
                // item still counts as handled.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody = "com.example.duplicatephotofileremover";
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                    String shareBodyData= "\nLet me recommend you this application\n\n";
                    shareBodyData = shareBodyData + "https://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover \n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyData);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch(Exception e) {
                }
                return true;

            case R.id.action_more:
                String moreLink = "market://search?q=pub:Example+Studio";
                Intent moreIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(moreLink));
                moreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(moreIntent);
                } catch(ActivityNotFoundException ex) {
                    // Code For back to market fail
                    startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio")));
                }
                return true;
            // Up navigation goes through onBackPressed, so it also tries the interstitial before
            // finishing; break reaches the final return true.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
