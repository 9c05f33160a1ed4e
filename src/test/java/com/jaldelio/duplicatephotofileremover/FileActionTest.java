/*
 * Tests the actions screen for one group of files, on three identical "song" files that setUp
 * writes fresh: a.mp3 and b.mp3 in Music and c.mp3 in DCIM. open builds the actions screen
 * directly from a FolderGroup of those files, passed the same way the results screen passes it.
 * The first test reaches the screen through a real search instead. recorded reads back the action
 * stored for each file, so each test can compare storage, on-screen counts and recorded actions.
 */
package com.jaldelio.duplicatephotofileremover;

import static com.jaldelio.duplicatephotofileremover.AppDriver.text;
import static com.jaldelio.duplicatephotofileremover.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.activityies.DuplicateResultActivity;
import com.jaldelio.duplicatephotofileremover.activityies.DuplicatefinderActivity;
import com.jaldelio.duplicatephotofileremover.activityies.ResultActionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.dedup.ActionType;
import app.dedup.AppState;
import app.dedup.FileItem;
import app.dedup.FolderGroup;
import app.dedup.SearchRepository;

/** The file actions on one group's files, on real files in external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileActionTest {

	/**
	 * Kept in the same order as the rows of open's group, so copies.get(i) is row i.
	 */
	private List<File> copies = new ArrayList<File>();

	@Before
	public void setUp() throws Exception {
		AppDriver.resetAppState();
		copies.add(write("Music/a.mp3", "song"));
		copies.add(write("Music/b.mp3", "song"));
		copies.add(write("DCIM/c.mp3", "song"));
	}

	/** Opens the file actions for the group, as the results screen does. */
	private ResultActionActivity open() {
		List<FileItem> files = new ArrayList<FileItem>();
		for (File copy : copies) {
			// The size is read from the file now, which is 4 bytes for "song".
			files.add(new FileItem(copy.getName(), copy.getPath(), copy.length(), null));
		}
		// The group travels under the same extras keys the results screen uses, with the audio tab
		// as its file type.
		Intent intent = new Intent().putExtra("INTENT_BUNDLE_SEARCH_VO", new FolderGroup(1, 4, files))
				.putExtra("INTENT_BUNDLE_FILE_TYPE", "tab_audio");
		return Robolectric.buildActivity(ResultActionActivity.class, intent).setup().get();
	}

	private static void tick(ResultActionActivity activity, int... positions) {
		ListView list = (ListView) activity.findViewById(R.id.listVwResultAction);
		for (int position : positions) {
			// Each row is laid out first so its checkbox exists to click.
			AppDriver.row(list, position).findViewById(R.id.chkSelectRA).performClick();
		}
	}

	private static String dialogMessage() throws Exception {
		return ((TextView) AppDriver.awaitDialog(R.id.txtMsgAD).findViewById(R.id.txtMsgAD)).getText().toString();
	}

	/** The actions recorded in SQLite, as name=action, sorted. */
	private static String recorded(Activity activity) {
		TreeSet<String> actions = new TreeSet<String>();
		for (FolderGroup group : SearchRepository.getInstance(activity).loadFileGroups(true)) {
			for (FileItem file : group.getFiles()) {
				// Entries read like "b.mp3=DELETE".
				actions.add(file.getName() + "=" + file.getAction());
			}
		}
		return actions.toString();
	}

	@Test
	public void deletingTwoOfThreeCopiesRemovesThemFromStorageAndPrunesTheGroup() throws Exception {
		DuplicatefinderActivity search = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		// Searches the whole storage, and OK on the result dialog opens the results.
		FileSearchTest.search(search).findViewById(R.id.btnOKAD).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DuplicateResultActivity results = AppDriver.follow(search, DuplicateResultActivity.class).get();
		shadowOf((ListView) results.findViewById(R.id.listViewAudio)).performItemClick(0);
		// peek leaves the intent queued for follow, and the request is kept for handing the result
		// back.
		Intent request = shadowOf(results).peekNextStartedActivityForResult().intent;
		ResultActionActivity actions = AppDriver.follow(results, ResultActionActivity.class).get();
		assertEquals("3", text(actions, R.id.txtSummaryCol2RA));

		// Hide Items deletes the ticked files once confirmed. Which two go depends on the search's
		// row order, so the loop below collects whichever are missing.
		tick(actions, 0, 1);
		shadowOf(actions).clickMenuItem(R.id.menuHideItemsRA);
		AppDriver.press(R.id.btnOKAD);
		// The delete finishes off the main thread, so the count is polled until it reaches 1.
		AppDriver.await(() -> "1".equals(text(actions, R.id.txtSummaryCol2RA)));
		TreeSet<String> deleted = new TreeSet<String>();
		for (File copy : copies) {
			if (!copy.exists()) {
				deleted.add(copy.getName() + "=" + ActionType.DELETE);
			}
		}
		assertEquals(2, deleted.size());
		assertEquals(deleted.toString(), recorded(actions));

		actions.onBackPressed();
		shadowOf(results).receiveResult(request, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
		// With one file left the group is no longer a duplicate, so the results show no groups.
		assertEquals("0", text(results, R.id.txtSummaryCol1SR));
	}

	@Test
	public void movingPutsTheTickedListedFilesInTheBackupFolderAndReplacesNone() throws Exception {
		// The backup folder has to exist and be set in the shared settings before the screen
		// opens.
		File backup = new File(Environment.getExternalStorageDirectory(), "Backup");
		backup.mkdirs();
		AppState.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.getSettings().setBackupDir(backup.getPath());
		// A fourth file shares Music/a.mp3's name, so moving both into Backup would clash on
		// a.mp3.
		copies.add(write("DCIM/a.mp3", "song"));
		ResultActionActivity actions = open();
		tick(actions, 0, 1, 2, 3);
		// Context item 1 takes row 1, b.mp3, off the list, so Move skips it although it was
		// ticked.
		AppDriver.row((ListView) actions.findViewById(R.id.listVwResultAction), 1).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		actions.findViewById(R.id.btnMoveToDir).performClick();
		AppDriver.press(R.id.btnOKAD);
		AppDriver.await(() -> "1".equals(text(actions, R.id.txtSummaryCol2RA)));
		assertTrue(copies.get(1).exists());
		assertFalse(copies.get(2).exists());
		assertTrue(new File(backup, "c.mp3").exists());
		// Exactly one of the two a.mp3 files is moved. The second is left in place, so the first
		// is not overwritten in Backup.
		assertTrue(copies.get(0).exists() != copies.get(3).exists());
		assertTrue(new File(backup, "a.mp3").exists());
		assertEquals("[a.mp3=MOVE_T0_DIR, c.mp3=MOVE_T0_DIR]", recorded(actions));
	}

	@Test
	public void actionsWithNothingTickedOrNoBackupFolderShowTheErrorDialog() throws Exception {
		ResultActionActivity actions = open();
		actions.findViewById(R.id.btnMoveToDir).performClick();
		// The not-selected message is shown with a trailing newline.
		assertEquals(actions.getString(R.string.alert_file_not_selected) + "\n", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(actions).clickMenuItem(R.id.menuHideItemsRA);
		assertEquals(actions.getString(R.string.alert_file_not_selected) + "\n", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		// With a tick but no backup folder set, Move reports that the folder is missing instead.
		tick(actions, 0);
		actions.findViewById(R.id.btnMoveToDir).performClick();
		assertEquals(actions.getString(R.string.alert_backup_dir_not_set), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		// Delete Selected with row 0 ticked only takes it off the list: the count goes from 3 to 2
		// and a.mp3 stays in storage.
		actions.findViewById(R.id.btnDeleteSelected).performClick();
		assertEquals("2", text(actions, R.id.txtSummaryCol2RA));
		assertTrue(copies.get(0).exists());
	}

	@Test
	public void contextMenuOpensShowsPropertiesRemovesAndReportsAFileGoneFromStorage() throws Exception {
		ResultActionActivity actions = open();
		ListView list = (ListView) actions.findViewById(R.id.listVwResultAction);
		// Registers an activity for the audio view intent, so the Open item has an app to start.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(copies.get(0)), "audio/*");
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new android.content.pm.ActivityInfo();
		player.activityInfo.packageName = "player";
		player.activityInfo.name = "Player";
		shadowOf(actions.getPackageManager()).addResolveInfoForIntent(view, player);

		shadowOf(list).performItemClick(0);
		// A plain click shows the same item menu; item 0 opens the file.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("audio/*", shadowOf(actions).getNextStartedActivity().getType());

		AppDriver.row(list, 1).performLongClick();
		// Item 2 shows the properties, which hold the file name and its folder.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		String properties = dialogMessage();
		assertTrue(properties, properties.contains("b.mp3") && properties.contains(copies.get(1).getParent()));
		ShadowDialog.getLatestDialog().dismiss();

		shadowOf(list).performItemClick(0);
		// Item 1 takes a.mp3 off the list and leaves the file, so the count goes from 3 to 2 and
		// row 0 becomes b.mp3.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("2", text(actions, R.id.txtSummaryCol2RA));

		// b.mp3 is deleted outside the app. Opening it reports that it no longer exists, and after
		// the dialog it is dropped from the list, recorded as DELETE and returned in the deleted
		// list on back.
		copies.get(1).delete();
		shadowOf(list).performItemClick(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(actions.getString(R.string.alert_file_not_exists), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(actions, R.id.txtSummaryCol2RA));
		assertEquals("[b.mp3=DELETE]", recorded(actions));
		actions.onBackPressed();
		assertEquals(copies.get(1).getPath(), shadowOf(actions).getResultIntent().getStringArrayListExtra("INTENT_BUNDLE_DELETED_LIST").get(0));
	}
}
