package app.dedup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider (see README, "Stand-ins"), which Robolectric lacks.
 * It serves the ContactsContract authority on an in-memory SQLite database: raw contacts with
 * their account, name and phone data rows, contacts made of the raw contacts that share a contact
 * id, and keep-together aggregation exceptions that join two contacts into one. The start command
 * and the tests register it, as the device would provide it.
 */
public class DeviceContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, PHONES = 2, RAW_CONTACTS = 3, DATA = 4, AGGREGATION = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String NAME_OF_RAW = "(SELECT data1 FROM data n WHERE n.raw_contact_id = raw_contacts._id AND n.mimetype = '"
			+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')";

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "aggregation_exceptions", AGGREGATION);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
		// in_visible_group is always 1 here, unlike the platform provider, where it depends on the
		// contact's group membership.
		db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, MIN(" + NAME_OF_RAW + ") AS display_name,"
				+ " CAST(1 AS INTEGER) AS in_visible_group FROM raw_contacts GROUP BY contact_id");
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, raw_contact_id, contact_id, " + NAME_OF_RAW + " AS display_name,"
				+ " data1, data2 FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id WHERE data.mimetype = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return "contacts";
		case PHONES:
			return "phones";
		case RAW_CONTACTS:
			return "raw_contacts";
		case DATA:
			return "data";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// SQLite here has no LOCALIZED collation; NOCASE orders names the same way for plain text.
		String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		return db.query(table(uri), projection, selection, selectionArgs, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(table(uri), null, values);
		if (MATCHER.match(uri) == RAW_CONTACTS) {
			// A new raw contact starts as a contact of its own.
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == RAW_CONTACTS) {
			// Deleting a raw contact takes its data rows with it.
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection + ")", selectionArgs);
		}
		return db.delete(table(uri), selection, selectionArgs);
	}

	/**
	 * Unlike the platform provider, every update on any URI is handled as a keep-together
	 * aggregation exception: the URI, the selection and the exception type are ignored, and the
	 * result is always 1.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Keep together: every raw contact of both contacts joins the contact with the lower id.
		String[] ids = { values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1),
				values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2) };
		Cursor both = db.rawQuery("SELECT MIN(contact_id), MAX(contact_id) FROM raw_contacts WHERE _id IN (?, ?)", ids);
		both.moveToFirst();
		ContentValues joined = new ContentValues();
		joined.put("contact_id", both.getLong(0));
		String[] other = { both.getString(1) };
		both.close();
		db.update("raw_contacts", joined, "contact_id = ?", other);
		return 1;
	}

	/**
	 * Gives null for every URI, whereas the platform provider reports a MIME type for its content
	 * URIs.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
