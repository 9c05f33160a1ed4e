package app.dedup;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds singleton objects for the duration of app execution
 * 
 */
public class AppState 
{
	/**
	 * Created on the first getInstance call and kept for the life of the process. Access is not
	 * synchronized.
	 */
	private static AppState instance = null;
	private Context context = null;
	private String storagePath = "/sdcard";
	private List<ResultGroup> contactGroups = new ArrayList<ResultGroup>();
	private List<FolderGroup> fileGroups = new ArrayList<FolderGroup>();
	private ScanSettings settings = null;
	
	private AppState()
	{
		
	}
	
	public static AppState getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AppState();
			// The context must be set before initStoragePath, because that method loads settings
			// through SearchRepository using it.
			instance.context = context;
			instance.initStoragePath();
		}
		
		// Each call replaces the held context, so later settings loads use the most recent
		// caller's context.
		instance.context = context;
		
		return instance;
	}
	
	private void initStoragePath()
	{
		storagePath = Environment.getExternalStorageDirectory().getPath();
		ensureSettings();
	}
	
	private void ensureSettings()
	{
		if(this.settings == null)
		{
			this.settings = SearchRepository.getInstance(this.context).loadSettings();
		}
	}
	
	/**
	 * Unlike getSettings, this always reads the settings again and discards the cached object.
	 */
	public void reloadSettings()
	{
		this.settings = SearchRepository.getInstance(this.context).loadSettings();
	}
	
	/**
	 * Stores the duplicate file groups
	 * @param groups
	 */
	public void setFileGroups(List<FolderGroup> groups)
	{
		// Keeps the caller's list itself, so clearFileGroups later empties that same list for every
		// holder.
		fileGroups = groups;
	}
	
	public ScanSettings getSettings()
	{
		ensureSettings();
		return settings;
	}
	
	public void setContactGroups(List<ResultGroup> groups)
	{
		contactGroups = groups;
	}
	
	public String getStoragePath()
	{
		return storagePath;
	}
	
	public List<FolderGroup> getFileGroups()
	{
		return fileGroups;
	}
	
	public List<ResultGroup> getContactGroups()
	{
		return contactGroups;
	}
	
	/**
	 * Clears stored file groups from memory
	 */
	public void clearFileGroups()
	{
		if(null != this.getFileGroups())
		{
			this.getFileGroups().clear();
		}
	}
	
	/**
	 * Clears stored contact groups
	 */
	public void clearContactGroups()
	{
		if(null != this.getContactGroups())
		{
			this.getContactGroups().clear();
		}
	}
}
