/*
 * End-to-end tests of the duplicate contacts flow, run against a contacts provider that setUp
 * registers and fills with five raw contacts. The contacts are two "Ann Lee" entries with
 * different numbers, Bob Ray and Carl Fox sharing one number written two ways, and Dan Ode. search
 * drives the search screen in name or number mode, checks the result dialog and notification, and
 * follows on to the results. open and tick then reach the actions screen for one group. provider
 * reads every contact back, so each test can compare the whole store after deletes and merges.
 */
package com.jaldelio.duplicatephotofileremover;

import static com.jaldelio.duplicatephotofileremover.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.activityies.HomeScreenActivity;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateCntctActivity;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateContactsActionActivity;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateContactsResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.dedup.ActionType;
import app.dedup.ResultEntry;
import app.dedup.ResultGroup;
import app.dedup.SearchRepository;

/** Duplicate contact search, results and actions, on contacts in the device's contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private ContentResolver resolver;
	/**
	 * Raw contact id of Carl Fox, used to check the viewer's URI and the list of deleted contacts.
	 */
	private long carl;

	@Before
	public void setUp() {
		// Clears groups left in AppState by an earlier test before the new provider is filled.
		AppDriver.resetAppState();
		AppDriver.registerContactsProvider();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		contact("Ann Lee", "+1 555 000 1111");
		contact("Ann Lee", "+1 555 000 2222");
		contact("Bob Ray", "+1 555 123 4567", "+1 555 777 8888");
		carl = contact("Carl Fox", "5551234567");
		contact("Dan Ode", "+1 555 999 0000");
	}

	/** Adds a raw contact with a name and numbers, as a contacts app does; returns its id. */
	private long contact(String name, String... numbers) {
		ContentValues raw = new ContentValues();
		raw.put(RawContacts.ACCOUNT_NAME, "phone");
		raw.put(RawContacts.ACCOUNT_TYPE, "local");
		// parseId reads the trailing number of the returned URI, which is the new raw contact's
		// id.
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, id);
		// Every data row needs a MIMETYPE to mark it as a name row or a phone row.
		row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, row);
		for (String number : numbers) {
			row = new ContentValues();
			row.put(Data.RAW_CONTACT_ID, id);
			row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			row.put(Phone.NUMBER, number);
			row.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, row);
		}
		return id;
	}

	/** Each contact in the provider as "name: numbers", sorted. */
	private String provider() {
		// The TreeSet sorts the entries so the string compares exactly. Contacts with equal names
		// and numbers would collapse into one entry.
		TreeSet<String> contacts = new TreeSet<String>();
		try (Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null)) {
			while (cursor.moveToNext()) {
				TreeSet<String> numbers = new TreeSet<String>();
				// Phones are looked up by aggregate CONTACT_ID, so a contact joined by a merge
				// lists the numbers of all its raw contacts.
				try (Cursor phones = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?",
						new String[] { cursor.getString(0) }, null)) {
					while (phones.moveToNext()) {
						numbers.add(phones.getString(0));
					}
				}
				// Gives entries such as "Ann Lee: [+1 555 000 1111]" or "Carl Fox: []" once his
				// only number is gone.
				contacts.add(cursor.getString(1) + ": " + numbers);
			}
		}
		return contacts.toString();
	}

	/** Runs the search screen in the given mode and opens the results. */
	private DuplicateContactsResultActivity search(int mode, int groups) throws Exception {
		DuplicateCntctActivity search = Robolectric.buildActivity(DuplicateCntctActivity.class).setup().get();
		// mode is the id of the radio button that picks name or number search.
		search.findViewById(mode).performClick();
		search.findViewById(R.id.btnSearchSC).performClick();
		Dialog result = AppDriver.awaitDialog(R.id.txtMsgAD);
		// The message ends with the group count, so groups 1 means the string resource followed by
		// "1".
		assertTrue(((TextView) result.findViewById(R.id.txtMsgAD)).getText().toString()
				.endsWith(search.getString(R.string.alert_dup_contact_msg) + groups));
		NotificationManager notifications = (NotificationManager) search.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification shows while the result dialog is up.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		result.findViewById(R.id.btnOKAD).performClick();
		// The OK click posts the start of the results screen, and idling runs it before follow
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return AppDriver.follow(search, DuplicateContactsResultActivity.class).get();
	}

	private static ResultGroup group(DuplicateContactsResultActivity results, int position) {
		return (ResultGroup) ((ListView) results.findViewById(R.id.listSearchResult)).getItemAtPosition(position);
	}

	/** Opens the contact actions for a result group, as a tap on it does. */
	private static DuplicateContactsActionActivity open(DuplicateContactsResultActivity results, int position) {
		shadowOf((ListView) results.findViewById(R.id.listSearchResult)).performItemClick(position);
		return AppDriver.follow(results, DuplicateContactsActionActivity.class).get();
	}

	private static void tick(DuplicateContactsActionActivity actions, int position) {
		ExpandableListView list = (ExpandableListView) actions.findViewById(R.id.expListVwCntctRA);
		// Group and child rows share flat positions in an ExpandableListView, so the group index
		// is turned into its flat position first. For example, group 1 after an expanded group 0
		// with two children is flat row 3.
		AppDriver.row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position)))
				.findViewById(R.id.chkCRARow).performClick();
	}

	@Test
	public void searchByNumberGroupsTheSharedNumberWrittenTwoWays() throws Exception {
		// Number search finds one group of two: Bob Ray and Carl Fox, whose numbers differ only in
		// formatting.
		DuplicateContactsResultActivity results = search(R.id.rdBtnStNo, 1);
		assertEquals("1", text(results, R.id.txtSummaryCol1SR));
		assertEquals("2", text(results, R.id.txtSummaryCol2SR));
		// The group is titled with the number in digits only.
		assertEquals("5551234567", group(results, 0).getTitle());
		// Remove takes out the groups that are not checked, so after unchecking all the count
		// falls from 1 to 0.
		shadowOf(results).clickMenuItem(R.id.menuUnchekAll);
		results.findViewById(R.id.btnRemoveFrmList).performClick();
		assertEquals("0", text(results, R.id.txtSummaryCol1SR));
	}

	@Test
	public void resultsSelectRemoveAndSaveForTheHomeScreensRestorePrompt() throws Exception {
		// A second Dan Ode makes name search find two groups, Ann Lee and Dan Ode, with four
		// contacts in all.
		long danAgain = contact("Dan Ode", "+1 555 999 0001");
		DuplicateContactsResultActivity results = search(R.id.rdBtnStName, 2);
		assertEquals("2", text(results, R.id.txtSummaryCol1SR));
		assertEquals("4", text(results, R.id.txtSummaryCol2SR));
		assertEquals("Ann Lee", group(results, 0).getTitle());
		// The long click unchecks the Ann Lee group, so Remove keeps only the Dan Ode group: 1
		// group of 2 contacts.
		AppDriver.row((ListView) results.findViewById(R.id.listSearchResult), 0).performLongClick();
		results.findViewById(R.id.btnRemoveFrmList).performClick();
		assertEquals("1", text(results, R.id.txtSummaryCol1SR));
		assertEquals("2", text(results, R.id.txtSummaryCol2SR));

		results.findViewById(R.id.btnSaveSR).performClick();
		// Waits for the save's progress dialog to close, which means the groups are stored.
		AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		List<ResultGroup> saved = SearchRepository.getInstance(results).listContactGroups();
		assertEquals(1, saved.size());
		assertEquals(2, saved.get(0).getItems().size());
		// Deleting the second Dan after the save makes the restored group mark it as gone, which
		// the DELETE check below expects.
		resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " = ?", new String[] { String.valueOf(danAgain) });

		// The reset leaves memory empty, so the home screen has to offer the saved groups from the
		// repository.
		AppDriver.resetAppState();
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(R.id.btnDupContHS).performClick();
		AppDriver.press(R.id.btnOKAD);
		DuplicateContactsResultActivity restored = AppDriver.follow(home, DuplicateContactsResultActivity.class).get();
		ResultGroup kept = group(restored, 0);
		assertEquals("Dan Ode", kept.getTitle());
		List<String> gone = new ArrayList<String>();
		for (ResultEntry entry : kept.getItems()) {
			if (entry.getAction() == ActionType.DELETE) {
				gone.add(entry.getContactId());
			}
		}
		assertEquals("[" + danAgain + "]", gone.toString());
	}

	@Test
	public void actionsDeleteByNameRemovesTheWholeContactAndPrunesTheGroup() throws Exception {
		// Without the second Dan, name search finds only the Ann Lee pair.
		DuplicateContactsResultActivity results = search(R.id.rdBtnStName, 1);
		shadowOf((ListView) results.findViewById(R.id.listSearchResult)).performItemClick(0);
		// peek leaves the intent queued for follow, and the request is kept to hand the actions
		// screen's result back later.
		Intent request = shadowOf(results).peekNextStartedActivityForResult().intent;
		DuplicateContactsActionActivity actions = AppDriver.follow(results, DuplicateContactsActionActivity.class).get();
		assertEquals("Ann Lee", text(actions, R.id.txtContactNoCRA));
		// In name mode, deleting group 1 removes that whole Ann Lee raw contact, the one with
		// 2222, and leaves the 1111 one.
		tick(actions, 1);
		actions.findViewById(R.id.btnDeleteContcts).performClick();
		AppDriver.press(R.id.btnOKAD);
		assertEquals("[Ann Lee: [+1 555 000 1111], Bob Ray: [+1 555 123 4567, +1 555 777 8888], Carl Fox: [5551234567], Dan Ode: [+1 555 999 0000]]", provider());
		assertEquals(1, ((ExpandableListView) actions.findViewById(R.id.expListVwCntctRA)).getExpandableListAdapter().getGroupCount());

		actions.onBackPressed();
		// Robolectric does not pass results between activities by itself. The results screen gets
		// the actions screen's code and intent and drops the group now left with one contact, so
		// the count is 0.
		shadowOf(results).receiveResult(request, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
		assertEquals("0", text(results, R.id.txtSummaryCol1SR));
	}

	@Test
	public void actionsByNumberDeleteOnlyTheSharedNumberMergeJoinsContactsAndDeleteTakesTheJoinedWhole() throws Exception {
		// Select-all and delete in number mode removes only the shared number. Bob keeps 777 8888,
		// and Carl stays with no number.
		DuplicateContactsActionActivity actions = open(search(R.id.rdBtnStNo, 1), 0);
		actions.findViewById(R.id.chkSelectAllRA).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		actions.findViewById(R.id.btnDeleteContcts).performClick();
		AppDriver.press(R.id.btnOKAD);
		assertEquals("[Ann Lee: [+1 555 000 1111], Ann Lee: [+1 555 000 2222], Bob Ray: [+1 555 777 8888], Carl Fox: [], Dan Ode: [+1 555 999 0000]]", provider());

		// Bob and Carl no longer match, so name search finds only the Ann Lee pair. Merge joins
		// its two raw contacts into one contact holding both numbers.
		actions = open(search(R.id.rdBtnStName, 1), 0);
		tick(actions, 0);
		tick(actions, 1);
		actions.findViewById(R.id.btnMergeCnts).performClick();
		AppDriver.press(R.id.btnOKAD);
		assertEquals("[Ann Lee: [+1 555 000 1111, +1 555 000 2222], Bob Ray: [+1 555 777 8888], Carl Fox: [], Dan Ode: [+1 555 999 0000]]", provider());

		// The new Ann Lee groups with the merged one. Deleting group 0 removes the merged contact
		// with both of its raw contacts and leaves only the 3333 number.
		contact("Ann Lee", "+1 555 000 3333");
		actions = open(search(R.id.rdBtnStName, 1), 0);
		tick(actions, 0);
		actions.findViewById(R.id.btnDeleteContcts).performClick();
		AppDriver.press(R.id.btnOKAD);
		assertEquals("[Ann Lee: [+1 555 000 3333], Bob Ray: [+1 555 777 8888], Carl Fox: [], Dan Ode: [+1 555 999 0000]]", provider());
	}

	@Test
	public void contextMenuViewsAContactAndDropsItWhenItNoLongerMatches() throws Exception {
		DuplicateContactsActionActivity actions = open(search(R.id.rdBtnStNo, 1), 0);
		ExpandableListView list = (ExpandableListView) actions.findViewById(R.id.expListVwCntctRA);
		// In the number group Carl is group 1, after Bob.
		int carlRow = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		AppDriver.row(list, carlRow).performLongClick();
		// Context menu item 0 opens the contact in the viewer.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent viewer = shadowOf(actions).getNextStartedActivityForResult().intent;
		assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, carl), viewer.getData());
		// Coming back with RESULT_OK while Carl still exists leaves the count at 2.
		shadowOf(actions).receiveResult(viewer, Activity.RESULT_OK, null);
		assertEquals("2", text(actions, R.id.txtSmryCol2CRA));

		AppDriver.row(list, carlRow).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		viewer = shadowOf(actions).getNextStartedActivityForResult().intent;
		// Carl is deleted while the viewer is open. On return, even with RESULT_CANCELED, the
		// screen checks again and drops him. Back then reports his id in the deleted list.
		resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " = ?", new String[] { String.valueOf(carl) });
		shadowOf(actions).receiveResult(viewer, Activity.RESULT_CANCELED, null);
		assertEquals("1", text(actions, R.id.txtSmryCol2CRA));
		actions.onBackPressed();
		assertEquals(String.valueOf(carl), shadowOf(actions).getResultIntent().getStringArrayListExtra("INTENT_BUNDLE_DELETED_LIST").get(0));
	}
}
