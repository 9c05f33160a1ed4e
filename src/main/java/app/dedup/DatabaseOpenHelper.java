/*
 * Creates and upgrades the SQLite schema that SearchDatabase reads and writes: one settings table
 * and two history tables, one for files and one for contacts. The version passed to the superclass
 * decides which of onCreate and onUpgrade SQLiteOpenHelper runs when the database is opened.
 */
package app.dedup;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private final Context context;

	public DatabaseOpenHelper(Context context) {
		// This is version 2. A new database gets onCreate's schema, which already has raw_id,
		// while a stored version-1 database goes through onUpgrade instead.
		super(context, "duplicatefinderdb", null, 2);
		this.context = context;
	}

	/**
	 * Runs the statements in one transaction. A failure that is not an SQLException ends the
	 * transaction without marking it successful, so no statement of the batch is kept.
	 */
	private void executeStatements(SQLiteDatabase db, String[] statements) {
		db.beginTransaction();
		try {
			for (String sql : statements) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			db.endTransaction();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// creates the tables the first time it is run
		executeStatements(db, new String[] {
				"CREATE TABLE SEARCH_SETTINGS( id_profile INTEGER PRIMARY KEY AUTOINCREMENT, nm_profile VARCHAR(15), def_dir VARCHAR(50), in_hidden INTEGER, in_size_zero INTEGER, in_audio INTEGER, in_all INTEGER, in_video INTEGER, in_img INTEGER, in_doc INTEGER, in_zip INTEGER, in_backup_dir INTEGER, in_other VARCHAR(32), ex_ftype VARCHAR(32), limit_size INTEGER, min_size long, max_size long, backup_dir_path VARCHAR(50), dt_up long ); ",
				"CREATE TABLE SEARCH_HISTORY_FILE( id_grp INTEGER, nm_file varchar(50), path_file varchar(100), size_file long, ty_action varchar(8), moved_dir varchar(50), dt_save long );",
				"CREATE TABLE SEARCH_HISTORY_CONTACTS( id_grp INTEGER, ph_no varchar(15), contact_id varchar(12), raw_id varchar(12), ty_action varchar(8), dt_save long );" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int from_version, int to_version) {
		AppLog.logDebug("dmDBHelper", "upgrade database from {" + from_version + "} to {" + to_version + "}");
		executeStatements(db, new String[] { " ALTER TABLE " + SearchDatabase.TABLE_CONTACT_HISTORY
				+ " ADD COLUMN  raw_id varchar(12);" });
	}
}
