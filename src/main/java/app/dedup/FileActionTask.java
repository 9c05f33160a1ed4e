/*
 * Runs a delete or move on a set of selected scan-result files off the UI thread, then hands the
 * resulting item list to an ActionCallback. The raw AsyncTask methods cast their arguments and
 * forward to runAction, reportProgress and deliverResult; the action type, group number, intent
 * and service are fixed at construction.
 */
package app.dedup;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.jaldelio.duplicatephotofileremover.services.ResultActionService;

import java.util.List;
import java.util.Set;

/**
 * AsyncTask for file actions on items on scan results
 * 
 */
public class FileActionTask extends AsyncTask
{
	private Intent intent;
	private ResultActionService actionService;
	private int groupNumber;
	private ActionType actionType = ActionType.NONE;
	private Activity actionContext = null;
	private ActionCallback callback;
	
	public FileActionTask(Activity ctx, ActionCallback callback, Intent intent, 
			ResultActionService service, ActionType type, int groupNumber)
	{
		this.actionContext = ctx;
		this.groupNumber = groupNumber;
		this.actionType = type;
		this.intent = intent;
		this.actionService = service;
		this.callback = callback;
	}
	
	/**
	 * Acts only on the first set passed to execute. Types other than DELETE and MOVE_T0_DIR leave
	 * the result null, and that null reaches the callback.
	 */
	protected List<FileItem> runAction(Set<FileItem>...fileEntries) 
	{
		Set<FileItem> selectedFiles = fileEntries[0]; 

		List<FileItem> results = null;
		this.publishProgress(new Integer[]{10});
		
		if(ActionType.DELETE.equals(actionType))
		{
			results = this.actionService.deleteResults(intent, 
					actionContext.getApplicationContext(), selectedFiles, groupNumber);
		}
		else if(ActionType.MOVE_T0_DIR.equals(actionType))
		{
			// The move target is the backup folder from the current ScanSettings.
			results = this.actionService.
			moveResults(intent, 
					actionContext.getApplicationContext(), selectedFiles, groupNumber, 
					AppState.getInstance(actionContext.getApplicationContext()).
					getSettings().getBackupDir());
		}
		
		return results;
	}
	
	/**
	 * Called from onPostExecute, so the callback is invoked on the UI thread.
	 */
	protected void deliverResult(List<FileItem> results)
	{
		this.callback.onActionComplete(results);
	}
	
	/**
	 * Receives the value 10 published by runAction but does nothing with it.
	 */
	protected void reportProgress(Integer...progress)
	{
	}
	
	@Override
	protected Object doInBackground(Object[] params) 
	{
		return runAction((Set<FileItem>[])params);
	}

	@Override
	protected void onPostExecute(Object results) 
	{
		deliverResult((List<FileItem>)results);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) 
	{
		reportProgress((Integer[])values);
	}
}
