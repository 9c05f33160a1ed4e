/*
 * Finds Android contacts that share a display name or a phone number, and deletes whole contacts
 * or single numbers. findDuplicates walks every visible contact in display-name order and asks
 * getPhoneEntries for that contact's phone rows. It then groups contacts by the first entry's
 * name, or by each of that entry's numbers. Groups are numbered from 1 in the order they are
 * found, each list starts with the contact seen first, and contacts with no phone rows never enter
 * a group. The delete methods reuse getPhoneEntries to find the raw contact ids to remove.
 */
package app.dedup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateContactHandler
{
	/**
	 * Every query and delete in this class goes through this resolver.
	 */
	private ContentResolver resolver;
	/**
	 * Checked between contacts when grouping by name and between numbers when grouping by phone;
	 * when true, the scan stops and returns the groups built so far.
	 */
	private boolean cancelled;
	
	public DuplicateContactHandler(ContentResolver resolver)
	{
		this.resolver = resolver;
	}

	/**
	 * Map key that lets the same phone number written in different formats land on one map entry
	 * in groupByPhone.
	 */
	class PhoneKey
	{
		String number;

		public PhoneKey(String number)
		{
			this.number = number;
		}

		@Override
		public boolean equals(Object o)
		{
			// Equality uses PhoneNumberUtils.compare, which matches numbers loosely rather than by
			// exact text.
			if (o instanceof PhoneKey)
				return PhoneNumberUtils.compare(number, ((PhoneKey) o).number);
			else
				return false;
		}

		@Override
		public int hashCode()
		{
			// Hashes only the first ten characters of the reversed, stripped number, so numbers
			// that differ in a leading country code still hash alike: "+1 555 123 4567" and
			// "555-123-4567" both start "7654321555" once reversed and cut to ten.
			String hash = PhoneNumberUtils.getStrippedReversed(number);
			return hash.length() > 10 ? hash.substring(0, 10).hashCode() : hash.hashCode();
		}
	}

	/**
	 * With several raw contacts the last row read wins, and any failure or null value yields an
	 * empty string.
	 */
	private String lookupAccountName(String contactId)
	{
		Cursor cursor = null;
		String accountName = "";
		try { 
			cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.ACCOUNT_NAME}, 
									  RawContacts.CONTACT_ID + "=?", new String[]{ contactId }, null);

			while (cursor.moveToNext()){
				accountName = cursor.getString(cursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_NAME));
			}
		} catch (Exception e) {
			// the account name stays empty on failure
		} catch (Throwable t) {
			// the account name stays empty on failure
		}finally {
		  
			// The cursor is closed even when the query or a read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return accountName == null ? "" : accountName;
	}
	
	/**
	 * Keys the first contact seen under each display name; a later contact with the same name but
	 * another contact id joins that contact's group.
	 */
	private Map<Integer, List<ResultEntry>> findDuplicatesByName()
	{
		int count = 0;
		
		Cursor cur = queryContacts();
		Map<String, ResultEntry> dupeMap = new HashMap<String, ResultEntry>();
		Map<Integer, List<ResultEntry>> groupedContacts = new HashMap<Integer, List<ResultEntry>>();
		
		if (cur.moveToFirst())
		{
			do
			{
				String id = cur.getString(cur.getColumnIndex(Contacts._ID)); 

				List<ResultEntry> resultEntries = getPhoneEntries(id);

				if (resultEntries != null && !resultEntries.isEmpty())
				{
					ResultEntry contactItem = resultEntries.get(0);
					
					// Cancelling leaves the loop; the cursor is still closed below and the groups
					// found so far are returned.
					if (this.isCancelled())
						break;

					String name = contactItem.getName();
					
					// A second hit with the same contact id is only logged and then overwrites the
					// stored entry, so a contact never forms a group with itself.
					if (dupeMap.containsKey(name) && dupeMap.get(name).getContactId().equals(contactItem.getContactId()))
					{
						AppLog.logDebug("DUPLICATE_CONTACT_HANDLER", "PROBABLE MERGED CONTACTS: " + contactItem.getContactId() + ":" + contactItem.getName());
					}
					
					if (dupeMap.containsKey(name) && !dupeMap.get(name).getContactId().equals(contactItem.getContactId()))
					{
						// The stored contact gets a group number only on its first match, and that
						// number also keys its list in groupedContacts. Example: names Ann, Ann,
						// Bob, Bob give groups 1 and 2 with two entries each.
						if (dupeMap.get(name).getGroupNumber() == 0)
						{
							count++;
							dupeMap.get(name).setGroupNumber(count);
							groupedContacts.put(count, new ArrayList<ResultEntry>());
							groupedContacts.get(count).add(dupeMap.get(name));
						}
						
						groupedContacts.get(dupeMap.get(name).getGroupNumber()).add(contactItem);						
						
					}
					else
					{
						dupeMap.put(name, contactItem);
					}
				}
				
			} while (cur.moveToNext());
			
			cur.close();
			return groupedContacts;
		}
		
		cur.close();
		
		return groupedContacts;
	}

	/**
	 * Visible contacts only, sorted by localized display name; both finders rely on this order to
	 * decide which contact becomes a group's first member.
	 */
	private Cursor queryContacts()
	{
		Cursor cur;
		Uri contactUri = Contacts.CONTENT_URI;
		
		String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME };
		String selection = Contacts.IN_VISIBLE_GROUP + " = '1'";
		String[] selectionArgs = null;
		String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		cur = resolver.query(contactUri, projection, selection, selectionArgs, sortOrder);
		return cur;
	}
	
	/**
	 * Turns phone rows into ResultEntry objects: with phoneNo blank every row is kept, otherwise
	 * only rows that PhoneNumberUtils.compare matches to phoneNo. Returns null when the cursor has
	 * no rows and an empty list when rows exist but none match. Example without phoneNo, rows A,
	 * B, C: entry 0 holds numbers [A, B, C], entry 1 holds [B], entry 2 holds [C].
	 */
	private List<ResultEntry> readContacts(String contactId, Cursor cur, String phoneNo)
	{		
		ResultEntry resultEntry = null;
		List<ResultEntry> resultEntries = null;

		if (cur.getCount() > 0)
			resultEntries = new ArrayList<ResultEntry>();

		// without a phone number the first entry also collects the numbers of all rows
		if (StringUtils.isBlank(phoneNo))
			resultEntry = new ResultEntry();

		while (cur.moveToNext())
		{
			String phoneNumber = cur.getString(cur.getColumnIndex(Phone.NUMBER));

			if (StringUtils.isBlank(phoneNo) || PhoneNumberUtils.compare(phoneNo, phoneNumber))
			{
				String name = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
				String rawContactId = cur.getString(cur.getColumnIndex(Phone.RAW_CONTACT_ID));
				int phoneType = cur.getInt(cur.getColumnIndex(Phone.TYPE));

				// Each row after the first, and with a phone number each matching row, gets its own
				// entry, so every row keeps its raw contact id.
				if (!StringUtils.isBlank(phoneNo) || !resultEntries.isEmpty())
					resultEntry = new ResultEntry();

				// Grouping compares on the contact id to tell contacts apart.
				resultEntry.setContactId(contactId);

				switch (phoneType)
				{
					// Only a home-type number is also stored as the home number; other types live
					// only in the number list and the phone type.
					case Phone.TYPE_HOME:
					{
						resultEntry.setHomeNumber(phoneNumber);
						break;
					}
				}

				resultEntry.setRawContactId(rawContactId);
				resultEntry.setName(name);
				resultEntry.setPhoneType(phoneType);
				resultEntry.getPhoneNumbers().add(phoneNumber);
				// Adds each later row's number to the first entry, which groupByPhone iterates as
				// the contact's full number list.
				if (StringUtils.isBlank(phoneNo) && !resultEntries.isEmpty())
					resultEntries.get(0).getPhoneNumbers().add(phoneNumber);

				if (contactId == null)
				{
					contactId = cur.getString(cur.getColumnIndex(Phone.CONTACT_ID));
					resultEntry.setContactId(contactId);
				}

				// One RawContacts query runs per kept row to fill in the account name.
				if (contactId != null && resultEntry != null)
					resultEntry.setAccountName(lookupAccountName(contactId));

				resultEntries.add(resultEntry);
			}
		}

		// The cursor is closed here, so callers must not use it afterwards.
		cur.close();
		return resultEntries;
	}
	
	/**
	 * Same grouping as by name, but each contact is keyed once per phone number, so one contact
	 * can appear in more than one group.
	 */
	private Map<Integer, List<ResultEntry>> groupByPhone(Cursor cur)
	{
		String id;
		int count = 0;

		Map<PhoneKey, ResultEntry> dupeMap = new HashMap<PhoneKey, ResultEntry>();
		Map<Integer, List<ResultEntry>> groupedContacts = new HashMap<Integer, List<ResultEntry>>();

		if (cur.moveToFirst())
		{
			do
			{
				id = cur.getString(cur.getColumnIndex(Contacts._ID));

				List<ResultEntry> resultEntries = getPhoneEntries(id);

				if (resultEntries != null && !resultEntries.isEmpty())
				{
					ResultEntry contactItem = resultEntries.get(0);

					for (String number : contactItem.getPhoneNumbers())
					{
						// Cancellation is checked per number and closes the cursor before
						// returning the partial result.
						if (this.isCancelled())
						{
							cur.close();
							return groupedContacts;
						}

						PhoneKey key = new PhoneKey(number);
						
						if (dupeMap.containsKey(key) && dupeMap.get(key).getContactId().equals(contactItem.getContactId()))
						{
							AppLog.logDebug("DUPLICATE_CONTACT_HANDLER", "PROBABLE MERGED CONTACTS: " + contactItem.getContactId() + ":" + contactItem.getName());
						}
						
						if (dupeMap.containsKey(key) && !dupeMap.get(key).getContactId().equals(contactItem.getContactId()))
						{
							if (dupeMap.get(key).getGroupNumber() == 0)
							{
								count++;
								dupeMap.get(key).setGroupNumber(count);
								groupedContacts.put(count, new ArrayList<ResultEntry>());
								// The phone number of the group's first entry records the number that
								// caused the match.
								dupeMap.get(key).setPhoneNumber(number);
								groupedContacts.get(count).add(dupeMap.get(key));
							}
							
							// The group is looked up through the stored entry's group number, not the
							// running counter, so later matches join the right older group.
							groupedContacts.get(dupeMap.get(key).getGroupNumber()).add(contactItem);
							
						}
						else
						{
							dupeMap.put(key, contactItem);
						}
					}
				}
				
			} while (cur.moveToNext());
			
			cur.close();
			return groupedContacts;
		}
		
		cur.close();
		return groupedContacts;
	}

	private Map<Integer, List<ResultEntry>> findDuplicatesByPhone()
	{
		Cursor cur = queryContacts();
		return groupByPhone(cur);
	}

	/**
	 * Without a number, all of a contact's numbers are gathered into the first entry, and every
	 * row keeps an entry with its raw contact id. The result may be null.
	 */
	public List<ResultEntry> getPhoneEntries(String contactId)
	{
		// readContacts consumes and closes this cursor.
		Cursor cur = resolver.query(CommonDataKinds.Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE, Phone.RAW_CONTACT_ID }, Phone.CONTACT_ID + " = ?",
				new String[] { String.valueOf(contactId) }, null);
		return readContacts(contactId, cur, null);
	}

	/**
	 * Returns one entry per phone row whose number matches phoneNo; deletePhoneNumber uses it to
	 * find what to remove.
	 */
	public List<ResultEntry> getPhoneEntries(String contactId, String phoneNo)
	{
		Cursor cur = resolver.query(CommonDataKinds.Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE, Phone.RAW_CONTACT_ID }, Phone.CONTACT_ID + " = ?",
				new String[] { String.valueOf(contactId) }, null);
		return readContacts(contactId, cur, phoneNo);
	}
	
	/**
	 * Runs the whole scan on the calling thread, with one provider query per contact plus one per
	 * phone row.
	 */
	public Map<Integer, List<ResultEntry>> findDuplicates(ContactMatchMode matchMode)
	{
		Map<Integer, List<ResultEntry>> list = null;

		switch (matchMode)
		{
			case BY_PHONE_NO:
			{
				list = findDuplicatesByPhone();
				break;
			}

			case BY_NAME:
			{
				list = findDuplicatesByName();
				break;
			}
		}

		return list;
	}
	
	/**
	 * With a number, only that number is removed. Otherwise raw contacts are deleted, and the
	 * result is the count of all the deletes.
	 */
	public int deleteContacts(String contactId, String phoneNo) {
		
		int result = 0;
		
		// A blank contact id deletes nothing and returns 0.
		if (!StringUtils.isBlank(contactId)) {
			
			if (!StringUtils.isBlank(phoneNo)) {
			
				result = deletePhoneNumber(contactId, phoneNo);
				
			} else {
				
				List<ResultEntry> entries = getPhoneEntries(contactId);
				
				if (entries != null) {
					
					// Entries hold one item per phone row, so the raw contact ids come from those
					// rows; a contact with no phone rows gives null entries and nothing is
					// deleted.
					for (ResultEntry entry : entries) {
						
						result += resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " = ?", new String[]{ entry.getRawContactId() });
						
					}
				}
			}
		}
		
		return result;
		
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Each matching entry is removed in its own batch. The delete requires raw contact id, phone
	 * mime type, phone type and the entry's own number text to all match, so a number written
	 * another way than phoneNo is removed too.
	 */
	public int deletePhoneNumber(String contactId, String phoneNo)
	{
		List<ResultEntry> entries = getPhoneEntries(contactId, phoneNo);
		int result = 0;
		
		if (entries != null)
		{
			for (ResultEntry e : entries)
			{
				// A fresh operation list per entry means a failed batch is logged and the loop
				// moves on to the next entry.
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
						.withSelection(Data.RAW_CONTACT_ID + " =? and " + Data.MIMETYPE + " =? and " + Phone.TYPE + " =? and " 
										+ Phone.NUMBER + " =? ",
								new String[] { e.getRawContactId(), Phone.CONTENT_ITEM_TYPE, Integer.toString(e.getPhoneType()), e.getPhoneNumbers().get(0) }).build());
				
				try
				{
					// The first result's count is the number of data rows the delete removed.
					ContentProviderResult[] statuses = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
					
					if (statuses != null && statuses.length > 0)
						result = statuses[0].count;
					
				}
				catch (RemoteException re)
				{
					AppLog.logError("DuplicateContactHandler", "ERROR DELETING PHONE NUMBER FROM CONTACT", re);
				}
				catch (OperationApplicationException ae)
				{
					AppLog.logError("DuplicateContactHandler", "ERROR DELETING PHONE NUMBER FROM CONTACT", ae);
				}
			}
		}
		
		return result;
	}
	
}
