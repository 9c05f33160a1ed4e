/*
 * Maps scan settings, file history and contact history between app objects and the three tables of
 * the helper's schema. A single shared instance holds the open database, and getInstance reopens
 * it after close, so callers can close after every operation and ask again. Private converters
 * turn one object into ContentValues and turn one cursor row back into an object. The load methods
 * group history rows by id_grp into FolderGroup or ResultGroup lists ordered by group id. The
 * upserts update by group plus path or phone number and insert when nothing matched.
 */
package app.dedup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SearchDatabase {

	/**
	 * These table names must match the CREATE TABLE statements in DatabaseOpenHelper, whose
	 * onUpgrade also uses the contact-history name.
	 */
	static final String TABLE_SETTINGS = "SEARCH_SETTINGS";
	static final String TABLE_FILE_HISTORY = "SEARCH_HISTORY_FILE";
	static final String TABLE_CONTACT_HISTORY = "SEARCH_HISTORY_CONTACTS";

	/**
	 * Column names for the file history table. These and the keys below must equal the schema's
	 * column names, since every query and every ContentValues put uses them.
	 */
	static final String FILECOL_TY_ACTION = "ty_action";
	static final String FILECOL_DT_SAVE = "dt_save";
	static final String FILECOL_NM_FILE = "nm_file";
	static final String FILECOL_PATH_FILE = "path_file";
	static final String FILECOL_SIZE_FILE = "size_file";
	static final String FILECOL_ID_GRP = "id_grp";
	static final String FILECOL_MOVED_DIR = "moved_dir";

	/**
	 * The contact table shares ty_action, dt_save and id_grp with the file table, so the same
	 * names are repeated here.
	 */
	static final String CONTACTCOL_TY_ACTION = "ty_action";
	static final String CONTACTCOL_DT_SAVE = "dt_save";
	static final String CONTACTCOL_ID_GRP = "id_grp";
	static final String CONTACTCOL_CONTACT_ID = "contact_id";
	static final String CONTACTCOL_RAW_ID = "raw_id";
	static final String CONTACTCOL_PH_NO = "ph_no";

	/**
	 * There is one constant per settings column, and loadSettings requests all 19 of them,
	 * matching SettingsColumns.count.
	 */
	static final String SETTINGSCOL_DT_UP = "dt_up";
	static final String SETTINGSCOL_DEF_DIR = "def_dir";
	static final String SETTINGSCOL_EX_FTYPE = "ex_ftype";
	static final String SETTINGSCOL_MAX_SIZE = "max_size";
	static final String SETTINGSCOL_MIN_SIZE = "min_size";
	static final String SETTINGSCOL_IN_ALL = "in_all";
	static final String SETTINGSCOL_IN_AUDIO = "in_audio";
	static final String SETTINGSCOL_IN_DOC = "in_doc";
	static final String SETTINGSCOL_IN_ZIP = "in_zip";
	static final String SETTINGSCOL_IN_HIDDEN = "in_hidden";
	static final String SETTINGSCOL_IN_IMG = "in_img";
	static final String SETTINGSCOL_IN_OTHER = "in_other";
	static final String SETTINGSCOL_IN_VIDEO = "in_video";
	static final String SETTINGSCOL_IN_SIZE_ZERO = "in_size_zero";
	static final String SETTINGSCOL_BACKUP_DIR_PATH = "backup_dir_path";
	static final String SETTINGSCOL_ID_PROFILE = "id_profile";
	static final String SETTINGSCOL_NM_PROFILE = "nm_profile";
	static final String SETTINGSCOL_LIMIT_SIZE = "limit_size";
	static final String SETTINGSCOL_IN_BACKUP_DIR = "in_backup_dir";

	private Context context;
	private SQLiteDatabase database;
	private DatabaseOpenHelper helper;
	/**
	 * Created eagerly. getInstance and open fill in context, database and helper, and close leaves
	 * these fields set but the database closed.
	 */
	private static SearchDatabase instance = new SearchDatabase();

	private SearchDatabase() {
	}

	/**
	 * Stores the latest context on the shared instance and opens the database only when it was
	 * never opened or has been closed, so a call after close gets a fresh helper and connection.
	 */
	public static SearchDatabase getInstance(Context ctx) {
		instance.context = ctx;
		if (instance.database == null || !instance.database.isOpen()) {
			instance.open();
		}
		return instance;
	}

	/**
	 * Builds a FileItem from the current cursor row. The row must have been read with ty_action,
	 * nm_file, path_file and size_file, and ty_action must hold an ActionType name, because
	 * valueOf throws on any other text and on null.
	 */
	private FileItem readFileRecord(Cursor cursor) {
		FileItem entry = new FileItem();
		entry.setAction(ActionType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.FILECOL_TY_ACTION))));
		entry.setName(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.FILECOL_NM_FILE)));
		entry.setPath(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.FILECOL_PATH_FILE)));
		entry.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(SearchDatabase.FILECOL_SIZE_FILE)));
		return entry;
	}

	/**
	 * Follows the same pattern for a contact row; the group id and date are not copied into the
	 * entry.
	 */
	private ResultEntry readContactRecord(Cursor cursor) {
		ResultEntry entry = new ResultEntry();
		entry.setAction(ActionType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.CONTACTCOL_TY_ACTION))));
		// raw_id is written but not read back.
		entry.setContactId(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.CONTACTCOL_CONTACT_ID)));
		entry.setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.CONTACTCOL_PH_NO)));
		return entry;
	}

	/**
	 * readSettings must read each column back into the field that this table writes to it.
	 */
	private ContentValues settingsToValues(ScanSettings settings) {
		// Each list is joined with a comma after every entry, so excluded ["tmp","log"] becomes
		// "tmp,log,". readSettings' split then drops the trailing empty piece and gives
		// ["tmp","log"] back.
		ContentValues value = new ContentValues();
		String ex = "";
		for (String s : settings.getExcludedExtensions()) {
			ex += s.concat(",");
		}
		String in = "";
		for (String s : settings.getExtensions()) {
			in += s.concat(",");
		}
		// dt_up is stamped with the current time on every write, so readSettings' last-update
		// value is the time of the latest insert or update.
		value.put(SearchDatabase.SETTINGSCOL_DT_UP, new Date().getTime());
		value.put(SearchDatabase.SETTINGSCOL_DEF_DIR, settings.getSearchPath());
		value.put(SearchDatabase.SETTINGSCOL_EX_FTYPE, ex);
		value.put(SearchDatabase.SETTINGSCOL_MAX_SIZE, settings.getMaxSize());
		value.put(SearchDatabase.SETTINGSCOL_MIN_SIZE, settings.getMinSize());
		// SQLite stores these booleans as 1 or 0, which readSettings turns back into booleans with
		// == 1.
		value.put(SearchDatabase.SETTINGSCOL_IN_ALL, settings.isIncludeAll());
		value.put(SearchDatabase.SETTINGSCOL_IN_AUDIO, settings.isIncludeAudio());
		value.put(SearchDatabase.SETTINGSCOL_IN_DOC, settings.isIncludeDocs());
		value.put(SearchDatabase.SETTINGSCOL_IN_ZIP, settings.isIncludeArchives());
		value.put(SearchDatabase.SETTINGSCOL_IN_HIDDEN, settings.isIncludeHidden());
		value.put(SearchDatabase.SETTINGSCOL_IN_IMG, settings.isIncludeImages());
		// in_other holds the included extension list, which is read back into getExtensions().
		value.put(SearchDatabase.SETTINGSCOL_IN_OTHER, in);
		value.put(SearchDatabase.SETTINGSCOL_IN_VIDEO, settings.isIncludeVideo());
		value.put(SearchDatabase.SETTINGSCOL_IN_SIZE_ZERO, settings.isIncludeZeroSize());
		value.put(SearchDatabase.SETTINGSCOL_BACKUP_DIR_PATH, settings.getBackupDir());
		value.put(SearchDatabase.SETTINGSCOL_IN_BACKUP_DIR, settings.isIncludeBackupDir());
		value.put(SearchDatabase.SETTINGSCOL_NM_PROFILE, settings.getProfileName());
		// id_profile is never written: AUTOINCREMENT assigns it on insert, and readSettings
		// returns it as the profile id.
		value.put(SearchDatabase.SETTINGSCOL_LIMIT_SIZE, settings.isLimitSize());
		return value;
	}

	/**
	 * Reverses settingsToValues for one row of the settings query. Every column it reads must be
	 * in loadSettings' column array, or getColumnIndexOrThrow throws.
	 */
	private ScanSettings readSettings(Cursor cursor) {
		// Starts from empty lists, so the lists hold just the stored entries.
		ScanSettings settings = new ScanSettings(false);
		String ex = cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_EX_FTYPE));
		String in = cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_OTHER));

		String[] excluded = ex.split(",");
		String[] included = in.split(",");
		for (String s : excluded)
			settings.getExcludedExtensions().add(s);
		for (String s : included)
			settings.getExtensions().add(s);

		settings.setSearchPath(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_DEF_DIR)));
		// Only a stored 1 counts as true; 0 or any other number gives false.
		settings.setIncludeAll(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_ALL)) == 1);
		settings.setIncludeAudio(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_AUDIO)) == 1);
		settings.setIncludeDocs(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_DOC)) == 1);
		settings.setIncludeArchives(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_ZIP)) == 1);
		settings.setIncludeHidden(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_HIDDEN)) == 1);
		settings.setIncludeImages(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_IMG)) == 1);
		settings.setLimitSize(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_LIMIT_SIZE)) == 1);
		settings.setIncludeVideo(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_VIDEO)) == 1);
		settings.setIncludeZeroSize(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_SIZE_ZERO)) == 1);
		settings.setMaxSize(cursor.getLong(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_MAX_SIZE)));
		settings.setMinSize(cursor.getLong(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_MIN_SIZE)));
		settings.setBackupDir(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_BACKUP_DIR_PATH)));
		// updateSettings uses the profile id as the row key.
		settings.setProfileId(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_ID_PROFILE)));
		settings.setProfileName(cursor.getString(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_NM_PROFILE)));
		settings.setLastUpdate(cursor.getLong(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_DT_UP)));
		settings.setIncludeBackupDir(cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.SETTINGSCOL_IN_BACKUP_DIR)) == 1);
		return settings;
	}

	/**
	 * Turns a contact into a history row for group groupIndex. The action is stored by enum name
	 * so that readContactRecord's valueOf can restore it, and dt_save is set to the current time.
	 */
	private ContentValues contactToValues(ResultEntry contact, int groupIndex) {
		ContentValues value = new ContentValues();
		value.put(SearchDatabase.CONTACTCOL_TY_ACTION, contact.getAction().name());
		value.put(SearchDatabase.CONTACTCOL_DT_SAVE, new Date().getTime());
		value.put(SearchDatabase.CONTACTCOL_CONTACT_ID, contact.getContactId());
		value.put(SearchDatabase.CONTACTCOL_RAW_ID, contact.getRawContactId());
		value.put(SearchDatabase.CONTACTCOL_PH_NO, contact.getPhoneNumber());
		value.put(SearchDatabase.CONTACTCOL_ID_GRP, groupIndex);
		return value;
	}

	/**
	 * File counterpart of contactToValues. moved_dir is not written, so an update keeps its stored
	 * value and an insert leaves it null.
	 */
	private ContentValues fileToValues(FileItem file, int groupIndex) {
		ContentValues value = new ContentValues();
		value.put(SearchDatabase.FILECOL_TY_ACTION, file.getAction().name());
		value.put(SearchDatabase.FILECOL_DT_SAVE, new Date().getTime());
		value.put(SearchDatabase.FILECOL_NM_FILE, file.getName());
		value.put(SearchDatabase.FILECOL_PATH_FILE, file.getPath());
		value.put(SearchDatabase.FILECOL_SIZE_FILE, file.getSize());
		value.put(SearchDatabase.FILECOL_ID_GRP, groupIndex);
		return value;
	}

	/**
	 * Deletes the rows of one group whose phone number is in the list and returns the number of
	 * rows removed. Numbers are bound as arguments with spaces stripped: for group 3 and ["555
	 * 1234","5559999"] the clause is "id_grp = 3 AND ph_no IN (?,?)" with the arguments "5551234"
	 * and "5559999".
	 */
	public int deleteContacts(int groupIndex, String[] numbers) {
		StringBuilder ret = new StringBuilder();
		List<String> whereArgs = new ArrayList<String>();
		ret.append("(");
		// one placeholder per number, spaces stripped from the bound values
		for (String number : numbers) {
			ret.append("?").append(",");
			whereArgs.add(number.replace(" ", ""));
		}
		String in = ret.toString();
		// Drops the comma after the last placeholder so that the list closes as "(?,?)".
		if (in.endsWith(",")) {
			in = in.substring(0, in.length() - 1);
		}
		in += ")";
		in = "id_grp = " + groupIndex + " AND ph_no IN " + in;
		return database.delete(SearchDatabase.TABLE_CONTACT_HISTORY, in, whereArgs.toArray(new String[0]));
	}

	/**
	 * Reads file history and groups it by id_grp. With onlyExisting false only rows whose
	 * ty_action is NONE are read; with true every row is read. A TreeMap keeps the groups in
	 * ascending id order, and rows keep their cursor order within each group.
	 */
	public List<FolderGroup> loadFileGroups(boolean onlyExisting) {
		Cursor cursor = null;
		String whereClause = null;
		String[] whereArgs = null;
		List<FolderGroup> ret = new ArrayList<FolderGroup>();
		// The array is filled index by index, so its size must equal FileColumns.count.
		String[] columns = new String[ColumnCounts.FileColumns.count];
		columns[0] = SearchDatabase.FILECOL_TY_ACTION;
		columns[1] = SearchDatabase.FILECOL_DT_SAVE;
		columns[2] = SearchDatabase.FILECOL_NM_FILE;
		columns[3] = SearchDatabase.FILECOL_PATH_FILE;
		columns[4] = SearchDatabase.FILECOL_SIZE_FILE;
		columns[5] = SearchDatabase.FILECOL_ID_GRP;
		columns[6] = SearchDatabase.FILECOL_MOVED_DIR;

		if (!onlyExisting) {
			whereClause = SearchDatabase.FILECOL_TY_ACTION + " = ? ";
			whereArgs = new String[] { ActionType.NONE.name() };
		}
		Map<Integer, List<FileItem>> groups = new TreeMap<Integer, List<FileItem>>();
		// Any exception or error while reading only closes the cursor. The method then builds
		// groups from whatever rows were read before the failure, possibly none.
		try {
			cursor = database.query(SearchDatabase.TABLE_FILE_HISTORY, columns, whereClause, whereArgs, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Integer index = cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.FILECOL_ID_GRP));
					if (groups.get(index) == null) {
						groups.put(index, new ArrayList<FileItem>());
					}
					groups.get(index).add(readFileRecord(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Throwable e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		for (Integer index : groups.keySet()) {
			// Each group has at least one row, since its list is created on its first row; the
			// group's size, caption and MIME type come from that first row, as in a new search.
			FileItem first = groups.get(index).get(0);
			FolderGroup group = new FolderGroup(index.intValue(), first.getSize(), groups.get(index));
			group.setCaption(first.getName());
			group.setMimeType(FileUtils.getMimeType(FileUtils.getExtension(first.getPath())));
			ret.add(group);
		}
		return ret;
	}

	/**
	 * Creates a new helper each time. getWritableDatabase runs onCreate or onUpgrade when the
	 * database file is missing or older than version 2.
	 */
	public void open() {
		helper = new DatabaseOpenHelper(context);
		database = helper.getWritableDatabase();
	}

	public void insertContact(ResultEntry contact, int groupIndex) {
		database.insert(SearchDatabase.TABLE_CONTACT_HISTORY, null, contactToValues(contact, groupIndex));
	}

	public void insertFile(FileItem file, int groupIndex) {
		database.insert(SearchDatabase.TABLE_FILE_HISTORY, null, fileToValues(file, groupIndex));
	}

	/**
	 * Rewrites the stored row whose id_profile equals the settings' profile id and reports whether
	 * any row changed.
	 */
	public boolean updateSettings(ScanSettings settings) {
		boolean ret = false;
		// A settings object whose profile id is not a stored id_profile matches no row, so this
		// returns false.
		String[] whereArgs = new String[] { String.valueOf(settings.getProfileId()) };
		ret = database.update(SearchDatabase.TABLE_SETTINGS, settingsToValues(settings), SearchDatabase.SETTINGSCOL_ID_PROFILE + " = ? ",
				whereArgs) > 0;
		return ret;
	}

	/**
	 * Groups the contact table the same way loadFileGroups groups files; each ResultGroup is
	 * titled with the phone number of its group's first row.
	 */
	public List<ResultGroup> loadContactGroups(boolean onlyExisting) {
		Cursor cursor = null;
		String whereClause = null;
		String[] whereArgs = null;
		List<ResultGroup> ret = new ArrayList<ResultGroup>();
		String[] columns = new String[ColumnCounts.ContactColumns.count];
		columns[0] = SearchDatabase.CONTACTCOL_TY_ACTION;
		columns[1] = SearchDatabase.CONTACTCOL_DT_SAVE;
		columns[2] = SearchDatabase.CONTACTCOL_ID_GRP;
		columns[3] = SearchDatabase.CONTACTCOL_CONTACT_ID;
		columns[4] = SearchDatabase.CONTACTCOL_PH_NO;

		if (!onlyExisting) {
			whereClause = SearchDatabase.CONTACTCOL_TY_ACTION + " = ? ";
			whereArgs = new String[] { ActionType.NONE.name() };
		}
		Map<Integer, List<ResultEntry>> groups = new TreeMap<Integer, List<ResultEntry>>();
		try {
			cursor = database.query(SearchDatabase.TABLE_CONTACT_HISTORY, columns, whereClause, whereArgs, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Integer index = cursor.getInt(cursor.getColumnIndexOrThrow(SearchDatabase.CONTACTCOL_ID_GRP));
					if (groups.get(index) == null) {
						groups.put(index, new ArrayList<ResultEntry>());
					}
					groups.get(index).add(readContactRecord(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Throwable e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		for (Integer index : groups.keySet()) {
			ret.add(new ResultGroup(index.intValue(), groups.get(index).get(0).getPhoneNumber(), groups.get(index)));
		}
		return ret;
	}

	/**
	 * Closes the connection and the helper. The instance stays usable, because getInstance sees
	 * the closed database and calls open again.
	 */
	public void close() {
		database.close();
		helper.close();
	}

	/**
	 * Updates every row with the same group and phone number, refreshing the action and dt_save; a
	 * new row is inserted only when none matched. It returns true on every path that does not
	 * throw, not only when a row was written.
	 */
	public boolean upsertContact(ResultEntry contact, int groupIndex) {
		int result = 0;
		ContentValues value = contactToValues(contact, groupIndex);
		String whereClause = SearchDatabase.CONTACTCOL_ID_GRP + " =? AND " + SearchDatabase.CONTACTCOL_PH_NO + " =? ";
		String[] whereArgs = new String[] { String.valueOf(groupIndex), contact.getPhoneNumber() };
		result = database.update(SearchDatabase.TABLE_CONTACT_HISTORY, value, whereClause, whereArgs);
		if (!(result >= 1)) {
			database.insert(SearchDatabase.TABLE_CONTACT_HISTORY, null, value);
		}
		return true;
	}

	/**
	 * Works like upsertContact but keys on path_file within the group, so the same path in two
	 * groups gives two rows.
	 */
	public boolean upsertFile(FileItem file, int groupIndex) {
		int result = 0;
		ContentValues value = fileToValues(file, groupIndex);
		String whereClause = SearchDatabase.FILECOL_ID_GRP + " =? AND " + SearchDatabase.FILECOL_PATH_FILE + " =? ";
		String[] whereArgs = new String[] { String.valueOf(groupIndex), file.getPath() };
		result = database.update(SearchDatabase.TABLE_FILE_HISTORY, value, whereClause, whereArgs);
		if (!(result >= 1)) {
			database.insert(SearchDatabase.TABLE_FILE_HISTORY, null, value);
		}
		return true;
	}

	/**
	 * Adds one settings row built from ScanSettings(true); SearchRepository.loadSettings calls
	 * this when the table is empty.
	 */
	public void insertDefaultSettings() {
		database.insert(SearchDatabase.TABLE_SETTINGS, null, settingsToValues(new ScanSettings(true)));
	}

	/**
	 * Removes every file history row in all groups.
	 */
	public void clearFiles() {
		database.delete(SearchDatabase.TABLE_FILE_HISTORY, null, null);
	}

	public void clearContacts() {
		database.delete(SearchDatabase.TABLE_CONTACT_HISTORY, null, null);
	}

	/**
	 * Reads all settings rows and returns the one read last. It returns null when the table is
	 * empty or when the read fails before any row is converted.
	 */
	public ScanSettings loadSettings() {
		Cursor cursor = null;
		String whereClause = null;
		String[] whereArgs = null;
		ScanSettings ret = null;
		// Indexes 0 to 18 fill all SettingsColumns.count slots, so readSettings finds every column
		// it asks for.
		String[] columns = new String[ColumnCounts.SettingsColumns.count];
		columns[0] = SearchDatabase.SETTINGSCOL_DT_UP;
		columns[1] = SearchDatabase.SETTINGSCOL_DEF_DIR;
		columns[2] = SearchDatabase.SETTINGSCOL_EX_FTYPE;
		columns[3] = SearchDatabase.SETTINGSCOL_MAX_SIZE;
		columns[4] = SearchDatabase.SETTINGSCOL_MIN_SIZE;
		columns[5] = SearchDatabase.SETTINGSCOL_IN_ALL;
		columns[6] = SearchDatabase.SETTINGSCOL_IN_AUDIO;
		columns[7] = SearchDatabase.SETTINGSCOL_IN_DOC;
		columns[8] = SearchDatabase.SETTINGSCOL_IN_ZIP;
		columns[9] = SearchDatabase.SETTINGSCOL_IN_HIDDEN;
		columns[10] = SearchDatabase.SETTINGSCOL_IN_IMG;
		columns[11] = SearchDatabase.SETTINGSCOL_IN_OTHER;
		columns[12] = SearchDatabase.SETTINGSCOL_IN_VIDEO;
		columns[13] = SearchDatabase.SETTINGSCOL_IN_SIZE_ZERO;
		columns[14] = SearchDatabase.SETTINGSCOL_BACKUP_DIR_PATH;
		columns[15] = SearchDatabase.SETTINGSCOL_ID_PROFILE;
		columns[16] = SearchDatabase.SETTINGSCOL_NM_PROFILE;
		columns[17] = SearchDatabase.SETTINGSCOL_LIMIT_SIZE;
		columns[18] = SearchDatabase.SETTINGSCOL_IN_BACKUP_DIR;
		try {
			cursor = database.query(SearchDatabase.TABLE_SETTINGS, columns, whereClause, whereArgs, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					ret = readSettings(cursor);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Throwable e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ret;
	}
}
