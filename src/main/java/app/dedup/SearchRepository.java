/*
 * Wraps each SearchDatabase operation so that it opens the shared database, runs once and closes
 * it again in finally. Exceptions are swallowed, and the method then returns false, an empty list,
 * zero or null, depending on its return type. The context given to getInstance is handed to
 * SearchDatabase.getInstance on every call, so the latest caller's context is the one used.
 */
package app.dedup;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SearchRepository {

	private Context context = null;
	private static SearchRepository instance = new SearchRepository();

	private SearchRepository() {
	}

	public static SearchRepository getInstance(Context ctx) {
		instance.context = ctx;
		return instance;
	}

	public int deleteContacts(int groupIndex, String[] numbers) {
		int ret = 0;
		try {
			ret = SearchDatabase.getInstance(context).deleteContacts(groupIndex, numbers);
		} catch (Exception e) {
		} finally {
			// getInstance in finally reopens the database if it was never opened or is closed, so
			// close always has an open connection to shut.
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	public List<FolderGroup> loadFileGroups(boolean onlyExisting) {
		List<FolderGroup> ret = new ArrayList<FolderGroup>();
		try {
			ret = SearchDatabase.getInstance(context).loadFileGroups(onlyExisting);
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	public void insertDefaultSettings() {
		try {
			SearchDatabase.getInstance(context).insertDefaultSettings();
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
	}

	/**
	 * Passes through SearchDatabase's result, which is true whenever no exception was thrown; a
	 * caught exception leaves false.
	 */
	public boolean upsertContact(ResultEntry contact, int groupIndex) {
		boolean ret = false;
		try {
			ret = SearchDatabase.getInstance(context).upsertContact(contact, groupIndex);
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	public boolean upsertFile(FileItem file, int groupIndex) {
		boolean ret = false;
		try {
			ret = SearchDatabase.getInstance(context).upsertFile(file, groupIndex);
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	public boolean updateSettings(ScanSettings settings) {
		boolean ret = false;
		try {
			ret = SearchDatabase.getInstance(context).updateSettings(settings);
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	/**
	 * On first run, insertDefaultSettings closes the database in its own finally, so the second
	 * loadSettings goes through getInstance, which reopens it. The method returns null only if
	 * both reads fail or find nothing.
	 */
	public ScanSettings loadSettings() {
		ScanSettings ret = null;
		try {
			ret = SearchDatabase.getInstance(context).loadSettings();
			// no stored profile yet: store the defaults and read them back
			if (ret == null) {
				insertDefaultSettings();
				ret = SearchDatabase.getInstance(context).loadSettings();
			}
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	public List<ResultGroup> loadContactGroups(boolean onlyExisting) {
		List<ResultGroup> ret = new ArrayList<ResultGroup>();
		try {
			ret = SearchDatabase.getInstance(context).loadContactGroups(onlyExisting);
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	/**
	 * true means the insert call returned without throwing; its row id is not looked at.
	 */
	public boolean insertContact(ResultEntry contact, int groupIndex) {
		boolean ret = false;
		try {
			SearchDatabase.getInstance(context).insertContact(contact, groupIndex);
			ret = true;
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	public boolean insertFile(FileItem file, int groupIndex) {
		boolean ret = false;
		try {
			SearchDatabase.getInstance(context).insertFile(file, groupIndex);
			ret = true;
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	/**
	 * Lists only groups of rows whose action is still NONE, since passing false selects that
	 * filter in loadFileGroups.
	 */
	public List<FolderGroup> listFileGroups() {
		return this.loadFileGroups(false);
	}

	/**
	 * true means the delete ran; it does not say whether any rows existed.
	 */
	public boolean clearFiles() {
		boolean ret = false;
		try {
			SearchDatabase.getInstance(context).clearFiles();
			ret = true;
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

	/**
	 * Contact counterpart of listFileGroups: it returns only groups whose rows still have action
	 * NONE.
	 */
	public List<ResultGroup> listContactGroups() {
		return this.loadContactGroups(false);
	}

	public boolean clearContacts() {
		boolean ret = false;
		try {
			SearchDatabase.getInstance(context).clearContacts();
			ret = true;
		} catch (Exception e) {
		} finally {
			SearchDatabase.getInstance(context).close();
		}
		return ret;
	}

}
