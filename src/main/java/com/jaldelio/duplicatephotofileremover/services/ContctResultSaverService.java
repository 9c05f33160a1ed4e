/*
 * Stores the duplicate-contact groups a bound client hands over into the shared SearchRepository,
 * broadcasting a percentage after each entry. Clients bind, take the instance from LocalBinder and
 * call saveResults. publishProgress sends through appContext, which only onBind sets, so saving
 * goes through a bound instance. The start callbacks pass null groups, so starting the service
 * saves nothing.
 */
package com.jaldelio.duplicatephotofileremover.services;

import app.dedup.ResultEntry;
import app.dedup.ResultGroup;
import app.dedup.SearchRepository;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

public class ContctResultSaverService extends Service {

	private boolean running = false;
	private Context appContext;
	
	public class LocalBinder extends Binder {
		public ContctResultSaverService getService() {
            return ContctResultSaverService.this;
        }
    }
	private LocalBinder binder=new LocalBinder();	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void saveResults(Intent intent,Context con,List<ResultGroup> groups) {
		if (groups != null && !groups.isEmpty()){
			saveContacts(con, groups);

		}
	}
	
	private void saveContacts(Context applicationContext, List<ResultGroup> groups) {
		long count = 0; 
		SearchRepository repository = SearchRepository.getInstance(applicationContext);
		// Stored contacts are cleared first, so once the loop ends the repository holds only this
		// call's entries.
		repository.clearContacts();
		// total number of entries over all groups, used for the progress percentage
		int totalGroups = 0;
		for(ResultGroup group: groups){
			totalGroups = totalGroups+group.getItems().size();
		}
		for (ResultGroup resultGroup : groups) {
			
			for (ResultEntry resultEntry : resultGroup.getItems()) {
				count = count+1;
				// Float division keeps the fraction. With groups of 2, 1 and 1 entries the total
				// is 4, and the first entry gives 1/4 = 0.25, sent as 25.
				float ratio = count/(float)totalGroups;
				int progress = (int) (ratio*100);
				this.publishProgress(progress);
				// Progress for an entry is sent before it is inserted, so 100 arrives just ahead
				// of the last insert.
				repository.insertContact(resultEntry, resultGroup.getPosition());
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
