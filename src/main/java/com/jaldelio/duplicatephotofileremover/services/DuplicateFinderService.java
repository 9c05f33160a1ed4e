/*
 * Runs duplicate searches over files or contacts while holding the service in the foreground, with
 * a notification that opens DuplicatefinderActivity. A bound client calls findDuplicateFiles or
 * findDuplicateContacts. Each one stores the request intent, shows the notification, hands the
 * search to DuplicateFileFinder or DuplicateContactHandler, leaves the foreground and returns the
 * grouped result. cancelSearch flags the file finder kept from the last file search. Starting the
 * service instead of binding runs a file search with the start intent and discards the result.
 */
package com.jaldelio.duplicatephotofileremover.services;

import app.dedup.AppLog;
import app.dedup.ContactMatchMode;
import app.dedup.DuplicateContactHandler;
import app.dedup.DuplicateFileFinder;
import app.dedup.FileItem;
import app.dedup.ResultEntry;
import app.dedup.ScanSettings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.DuplicatefinderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DuplicateFinderService extends Service {

	private boolean running = false;
	private Intent intent;
	private PendingIntent pendingIntent;
	private DuplicateFileFinder fileFinder;
	private DuplicateContactHandler contactFinder;
	Notification notification;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public Map<Integer, List<FileItem>> findDuplicateFiles(Intent intent) {
		Map<Integer, List<FileItem>> duplicateFiles = null;
		// Extras are read before the try block, so an intent without extras, or with a mis-typed
		// extra, fails here and is not caught.
		String searchPath = intent.getExtras().getString(
				"SERVICE_SEARCH_FILE_PATH");
		ArrayList<String> excludedPaths = intent.getExtras().getStringArrayList("INTENT_BUNDLE_EXCLUDED_DIRS");
		ScanSettings settings = (ScanSettings) intent.getExtras().getParcelable("INTENT_BUNDLE_SETTING_VO");
		this.pendingIntent =  (PendingIntent) intent.getExtras().getParcelable("PENDING_INTENT");
		// showNotification reads this.intent, so the field has to be set before the notification
		// is shown.
		this.intent = intent;
		// Any Throwable from the scan is logged and gives a null result. The notification is
		// removed either way.
		try {
			showNotification(getString(R.string.duplicate_files));
			fileFinder = new DuplicateFileFinder(settings);
			duplicateFiles = fileFinder.scan(searchPath, excludedPaths);
			stopForeground(true);
		} catch (Throwable e) {
			AppLog.logError("DuplicateFinderService", "ERROR FINDING DUPLICATE FILES", e);
			stopForeground(true);
		}
		return duplicateFiles;
	}

	public Map<Integer, List<ResultEntry>> findDuplicateContacts(Intent intent, ContactMatchMode matchMode) {
		Map<Integer, List<ResultEntry>> duplicateContacts = null;
		
		this.pendingIntent =  (PendingIntent) intent.getExtras().getParcelable("PENDING_INTENT");
		this.intent = intent;
		try {
			// cancelSearch reaches only fileFinder, so this class gives a contact search no way to
			// be cancelled.
			showNotification(getString(R.string.finding_contacts));
			contactFinder = new DuplicateContactHandler(getContentResolver());
			duplicateContacts = contactFinder.findDuplicates(matchMode);
			stopForeground(true);
		} catch (Throwable e) {
			AppLog.logError("DuplicateFinderService", "ERROR FINDING DUPLICATE CONTACTS", e);
			stopForeground(true);
		}
		return duplicateContacts;
	}

	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		this.findDuplicateFiles(intent);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The result map is discarded here; a caller that needs the groups must bind and call
		// findDuplicateFiles.
		findDuplicateFiles(intent);
		return START_NOT_STICKY;
	}
	public class LocalBinder extends Binder {
		public DuplicateFinderService getService() {
            return DuplicateFinderService.this;
        }
	}
	private LocalBinder binder=new LocalBinder();

	public void cancelSearch() {
		// Before any file search fileFinder is null and the call does nothing. Afterwards it flags
		// the finder from the most recent search, even one that has already finished.
		if (fileFinder != null){
			this.fileFinder.setCancelled(true);
		}
		
	}
	private void showNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) 
                getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder =  new Notification.Builder(this);
        // setClass retargets the caller's own intent object to DuplicatefinderActivity, so that
        // intent's extras travel into the notification's content intent.
        this.intent.setClass(this , DuplicatefinderActivity.class);
        builder.setSmallIcon(R.drawable.noti_logo)
        .setContentText(message).setTicker(message).setWhen(System.currentTimeMillis())
        .setContentIntent(PendingIntent.getActivity(this, 0, this.intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        
        // Above JELLY_BEAN build() is used. JELLY_BEAN and older platforms use getNotification().
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        // The fixed id means every search reuses one notification slot, which stopForeground(true)
        // in the callers removes.
        startForeground(12345678, notification);
    }
}
