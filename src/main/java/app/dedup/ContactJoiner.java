/*
 * Joins a group of raw contacts into one aggregate by writing keep-together aggregation exceptions
 * for every ordered pair and applying them in one batch through the given ContentResolver. The
 * resolver is fixed at construction; joinContacts is the only public entry and reports success as
 * a boolean.
 */
package app.dedup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;

import java.util.ArrayList;

/**
 * Joins raw contacts by writing keep-together aggregation exceptions
 * 
 */
public class ContactJoiner {
	final ContentResolver resolver;

	public ContactJoiner(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Queues one update on the aggregation-exceptions table; nothing is written until the list is
	 * applied as a batch.
	 */
	private void addAggregationException(ArrayList<ContentProviderOperation> operationList, 
			long rawContactId1, long rawContactId2) {

		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
				AggregationExceptions.CONTENT_URI);
		builder.withValue(AggregationExceptions.TYPE,
				AggregationExceptions.TYPE_KEEP_TOGETHER);
		builder.withValue(AggregationExceptions.RAW_CONTACT_ID1, rawContactId1);
		builder.withValue(AggregationExceptions.RAW_CONTACT_ID2, rawContactId2);
		operationList.add(builder.build());
	}

	public boolean  joinContacts(Long[] rawContacts, boolean ignored) 
	{
		boolean status = false;
		
		if (rawContacts == null || rawContacts.length < 2) 
		{
			AppLog.logInfo("JoinContacts", 
					"Invalid arguments for joinContacts request");
			return status;
		}

		ArrayList<ContentProviderOperation> operationList = 
			new ArrayList<ContentProviderOperation>();

		// Every ordered pair of distinct indexes is added, so three ids give 3 × 2 = 6 operations.
		// A null element throws NullPointerException when unboxed to long.
		for (int i = 0; i < rawContacts.length; i++) 
		{
			for (int j = 0; j < rawContacts.length; j++) 
			{
				if (i != j) 
				{
					addAggregationException(operationList, rawContacts[i],
							rawContacts[j]);
				}
			}
		}

		try 
		{
			resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
			// Only a batch that applies without either exception yields true; failures are logged
			// and give false.
			status = true;
		} 
		catch (RemoteException e) 
		{
			AppLog.logInfo("JoinContacts", 
					"Failed to apply aggregation exception batch");
		}
		catch (OperationApplicationException e) 
		{
			AppLog.logInfo("JoinContacts", 
					"Failed to apply aggregation exception batch");
		}
		
		return status;
	}
}
