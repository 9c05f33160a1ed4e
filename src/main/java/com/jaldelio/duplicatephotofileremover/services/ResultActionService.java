/*
 * Deletes or moves the files a bound client selected, and records each changed item in the shared
 * SearchRepository with its new action. Both operations walk the set, broadcast a percentage
 * before handling each item, and return only the items whose file is no longer at its old path.
 * publishProgress depends on appContext from onBind, so clients bind and call through LocalBinder.
 * The start callbacks call deleteResults with a null set, which returns an empty list without
 * touching any file.
 */
package com.jaldelio.duplicatephotofileremover.services;

import app.dedup.ActionType;
import app.dedup.FileItem;
import app.dedup.SearchRepository;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ResultActionService extends Service {

	private boolean running = false;
	private Context appContext;
	
	public class LocalBinder extends Binder {
		public ResultActionService getService() {
            return ResultActionService.this;
        }
    }
	private LocalBinder binder=new LocalBinder();	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	public List<FileItem> deleteResults(Intent intent,Context con,Set<FileItem> items, int groupNumber) {

		List<FileItem> deletedItems= new ArrayList<FileItem>();
		
		if (items != null && !items.isEmpty()){
			
			// With 3 items progress reads 33, 66 and then 100, since (int) truncates 33.3 and
			// 66.7.
			int totalItems = items.size();
			long count = 0; 
			SearchRepository repository = SearchRepository.getInstance(con);
			// Items are handled, and returned, in the set's iteration order.
			for(FileItem item: items){
				count = count+1;
				float ratio = count/(float)totalItems;
				int progress = (int) (ratio*100);
				this.publishProgress(progress);
				File file = new File (item.getPath());
				// A file that is already gone also counts as deleted, so repeating a deletion
				// still marks the item and returns it.
				if (file.delete() || (!file.exists())){
					item.setAction(ActionType.DELETE);
					// The item's action is changed in place before the upsert. groupNumber is passed
					// through unchanged.
					repository.upsertFile(item, groupNumber);
					deletedItems.add(item);
				}
			}
			
		}
		return deletedItems;
	}
	
public List<FileItem> moveResults(Intent intent,Context con,Set<FileItem> items, int groupNumber, String outputdirectory) {

		
		List<FileItem> movedItems= new ArrayList<FileItem>();
		
		if (items != null && !items.isEmpty()){
			
			int totalItems = items.size();
			long count = 0; 
			SearchRepository repository = SearchRepository.getInstance(con);
			for(FileItem item: items){
				count = count+1;
				float ratio = count/(float)totalItems;
				int progress = (int) (ratio*100);
				this.publishProgress(progress);
				File file = new File(item.getPath());
				// The file keeps its name inside outputdirectory. renameTo can fail across mount
				// points, and such items are left out of the result, as is a file whose name is
				// already taken there, which stays where it is.
				File savefile = new File(outputdirectory, file.getName());
				// An item whose source file is already missing is marked as moved even though no
				// rename took place.
				if ((!savefile.exists() && file.renameTo(savefile)) || (!file.exists())){
					item.setAction(ActionType.MOVE_T0_DIR);
					repository.upsertFile(item, groupNumber);
					movedItems.add(item);
				}
			}
			
		}
		return movedItems;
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
		this.deleteResults(intent, null, null, 0);
		super.onStart(intent, startid);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		deleteResults(intent, null, null, 0);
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
