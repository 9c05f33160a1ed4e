/*
 * Stores duplicate-file groups from a bound client into the shared SearchRepository, clearing
 * earlier files first and broadcasting a percentage for each file. Clients bind, take the instance
 * from LocalBinder and call saveResults. publishProgress relies on appContext, which is set in
 * onBind. The start callbacks pass null groups, which saveResults ignores.
 */
package com.jaldelio.duplicatephotofileremover.services;

import app.dedup.FileItem;
import app.dedup.FolderGroup;
import app.dedup.SearchRepository;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

public class FileResultSaverService extends Service {

	private boolean running = false;
	private Context appContext;
	
	public class LocalBinder extends Binder {
		public FileResultSaverService getService() {
            return FileResultSaverService.this;
        }
    }
	private LocalBinder binder=new LocalBinder();	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void saveResults(Intent intent,Context con,List<FolderGroup> groups) {

		if (groups != null && !groups.isEmpty()){
			saveFiles(con, groups);
		}
	}
	

	private void saveFiles(Context context, List<FolderGroup> groups) {
		long count = 0; 
		int totalGroups = 0;
		// Totals the files across all groups. When every group is empty the inner loop never runs,
		// so a zero total is never divided by.
		for(FolderGroup group: groups){
			totalGroups = totalGroups+group.getFiles().size();
		}

		SearchRepository repository = SearchRepository.getInstance(context);
		// Clearing comes after the count and before any insert, so once the loop ends the table
		// holds only this call's files.
		repository.clearFiles();
		
		for (FolderGroup fileGroup : groups) {
			
			for (FileItem fileItem : fileGroup.getFiles()) {
				count = count+1;
				float ratio = count/(float)totalGroups;
				int progress = (int) (ratio*100);
				this.publishProgress(progress);
				// Each file is stored with its group's getOrder value, so all files of one group
				// share the same number.
				repository.insertFile(fileItem, fileGroup.getOrder());
			}
			
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		this.appContext = this.getApplicationContext();
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		this.saveResults(intent, null, null);
		super.onStart(intent, startid);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		saveResults(intent, null, null);
		return START_NOT_STICKY;
	}
	
	// progress is sent as the broadcast intent's flags
	protected void publishProgress(Integer... values) {
		  Intent i = new Intent();
          i.setAction("UPDATE_INTENT");
          i.setFlags(values[0]);
          this.appContext.sendBroadcast(i);
	}
}
