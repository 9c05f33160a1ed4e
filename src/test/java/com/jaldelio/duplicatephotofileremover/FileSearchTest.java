/*
 * Tests the file search screen, the results screen and saved results on files written to external
 * storage. untick and search are shared helpers, and FileActionTest reuses search: one clears a
 * folder's tick, the other presses Search and waits for the result dialog. The tests cover
 * grouping by content across the ticked folders, and selecting, removing, sorting, saving and
 * restoring results from the home screen. They also cover size display, notifications after a
 * failed search, picking a folder with the chooser, and Cancel during a search held open by named
 * pipes.
 */
package com.jaldelio.duplicatephotofileremover;

import static com.jaldelio.duplicatephotofileremover.AppDriver.text;
import static com.jaldelio.duplicatephotofileremover.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TabHost;

import com.jaldelio.duplicatephotofileremover.activityies.DuplicateResultActivity;
import com.jaldelio.duplicatephotofileremover.activityies.DuplicatefinderActivity;
import com.jaldelio.duplicatephotofileremover.activityies.HomeScreenActivity;
import com.jaldelio.duplicatephotofileremover.activityies.SettingsActivity;
import com.jaldelio.duplicatephotofileremover.filechooser.FileChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dedup.AppState;
import app.dedup.FileItem;
import app.dedup.FolderGroup;
import app.dedup.ScanSettings;
import app.dedup.SearchRepository;

/** The duplicate file search and the file results, on real files in external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileSearchTest {

	@Before
	public void setUp() {
		AppDriver.resetAppState();
	}

	/** Ticks off the named folder in the search screen's checklist. */
	static void untick(DuplicatefinderActivity search, String folder) {
		ListView folders = (ListView) search.findViewById(R.id.listViewDS);
		for (int i = 0; i < folders.getCount(); i++) {
			// Rows match by folder name, and every row with that name is clicked.
			if (folder.equals(((FileItem) folders.getItemAtPosition(i)).getName())) {
				AppDriver.row(folders, i).findViewById(R.id.chkDirDS).performClick();
			}
		}
	}

	/** Presses Search and waits for the result dialog. */
	static Dialog search(DuplicatefinderActivity search) throws Exception {
		search.findViewById(R.id.btnSearchDF).performClick();
		return AppDriver.awaitDialog(R.id.txtMsgAD);
	}

	@Test
	public void searchGroupsIdenticalFilesOfTheTickedFoldersAndOpensTheResults() throws Exception {
		// The four mp3 files share content, but d.mp3 sits in Old, which gets unticked. .b.mp3
		// counts because hidden files are included by default.
		write("Music/a.mp3", "song");
		write("Music/.b.mp3", "song");
		write("DCIM/c.mp3", "song");
		write("Old/d.mp3", "song");
		write("Pictures/p.jpg", "picture");
		write("DCIM/q.jpg", "picture");
		write("Docs/u.txt", "unique");
		DuplicatefinderActivity activity = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		// The list shows five top-level folders: Music, DCIM, Old, Pictures and Docs.
		assertEquals(5, ((ListView) activity.findViewById(R.id.listViewDS)).getCount());
		untick(activity, "Old");

		Dialog result = search(activity);
		assertTrue(((android.widget.TextView) result.findViewById(R.id.txtMsgAD)).getText().toString()
				.endsWith(activity.getString(R.string.alert_dup_file_msg) + 2));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		result.findViewById(R.id.btnOKAD).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DuplicateResultActivity results = AppDriver.follow(activity, DuplicateResultActivity.class).get();
		assertEquals("1", text(results, R.id.txtSummaryCol1SR));
		// The audio tab shows 1 group of 3 files: a, .b and c.
		assertEquals("3", text(results, R.id.txtSummaryCol2SR));
		((TabHost) results.findViewById(R.id.tabHostSR)).setCurrentTabByTag("tab_images");
		assertEquals("1", text(results, R.id.txtSummaryCol1SR));
		assertEquals("2", text(results, R.id.txtSummaryCol2SR));
		// The notification shown with the result dialog is gone once the results open.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void resultsSelectRemoveSortAndSaveForTheHomeScreensRestorePrompt() throws Exception {
		write("Music/m1.mp3", "song");
		write("Music/m2.mp3", "song");
		// The others tab gets a 2-byte pair and an 8-byte triple: 2 groups, 5 files.
		write("Data/x1.bin", "aa");
		write("Data/x2.bin", "aa");
		write("Data/y1.bin", "bbbbbbbb");
		write("Data/y2.bin", "bbbbbbbb");
		write("Data/y3.bin", "bbbbbbbb");
		DuplicatefinderActivity activity = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		search(activity).findViewById(R.id.btnOKAD).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DuplicateResultActivity results = AppDriver.follow(activity, DuplicateResultActivity.class).get();

		TabHost tabs = (TabHost) results.findViewById(R.id.tabHostSR);
		tabs.setCurrentTabByTag("tab_others");
		ListView others = (ListView) results.findViewById(R.id.listSearchResult);
		assertEquals("2", text(results, R.id.txtSummaryCol1SR));
		assertEquals("5", text(results, R.id.txtSummaryCol2SR));
		// At first the larger group comes first.
		assertEquals(8, ((FolderGroup) others.getItemAtPosition(0)).getSize());
		shadowOf(results).clickMenuItem(R.id.menuSortResults);
		// Sort item 0 puts the 2-byte group first.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(2, ((FolderGroup) others.getItemAtPosition(0)).getSize());

		results.findViewById(R.id.btnSaveSR).performClick();
		// Pressing Save twice still stores 7 files, the 5 others plus the mp3 pair, and no service
		// stays bound afterwards.
		results.findViewById(R.id.btnSaveSR).performClick();
		AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(7, SearchRepository.getInstance(results).listFileGroups().stream().mapToInt(group -> group.getFiles().size()).sum());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

		tabs.setCurrentTabByTag("tab_audio");
		// The long click unchecks the audio group, so Remove empties the audio tab.
		AppDriver.row((ListView) results.findViewById(R.id.listViewAudio), 0).performLongClick();
		results.findViewById(R.id.btnRemoveFrmList).performClick();
		assertEquals("0", text(results, R.id.txtSummaryCol1SR));
		assertEquals("0", text(results, R.id.txtSummaryCol2SR));

		AppDriver.resetAppState();
		DuplicatefinderActivity again = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		// Opening saved results from the menu loads them from the repository, where the removed
		// audio group is still present.
		shadowOf(again).clickMenuItem(R.id.action_save_results_dup);
		assertEquals("1", text(AppDriver.follow(again, DuplicateResultActivity.class).get(), R.id.txtSummaryCol1SR));

		AppDriver.resetAppState();
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(R.id.btnDupFileHS).performClick();
		AppDriver.press(R.id.btnOKAD);
		DuplicateResultActivity restored = AppDriver.follow(home, DuplicateResultActivity.class).get();
		// The restored audio group holds the two mp3 files.
		assertEquals("2", text(restored, R.id.txtSummaryCol2SR));
		assertTrue(((FolderGroup) ((ListView) restored.findViewById(R.id.listViewAudio)).getItemAtPosition(0)).getCaption().endsWith(".mp3"));
		shadowOf(restored).clickMenuItem(R.id.menuUnchekAll);
		restored.findViewById(R.id.btnRemoveFrmList).performClick();
		((TabHost) restored.findViewById(R.id.tabHostSR)).setCurrentTabByTag("tab_others");
		assertEquals("0", text(restored, R.id.txtSummaryCol1SR));

		// Confirming Delete Results removes the saved groups from the repository.
		shadowOf(restored).clickMenuItem(R.id.menuDeleteResults);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SearchRepository.getInstance(restored).listFileGroups().size());
	}

	/** The text of a result row. */
	private static String rowText(ListView list, int position) {
		return ((android.widget.TextView) AppDriver.row(list, position).findViewById(R.id.txtGridView)).getText().toString();
	}

	@Test
	public void resultsShowEachSizeInItsUnitAndSortGroupsFarApartInSize() throws Exception {
		// 3584 MiB is 3.5 GiB, shown as "3.50 GB" followed by the byte count, while 1536 bytes
		// shows as "1.50 KB".
		long big = 3584L * 1024 * 1024;
		SearchRepository saved = SearchRepository.getInstance(RuntimeEnvironment.getApplication());
		for (int copy = 0; copy < 2; copy++) {
			// The groups go straight into the repository under group ids 1 and 2, with no files on
			// disk.
			saved.insertFile(new FileItem("k" + copy + ".bin", "/Data/k" + copy + ".bin", 1536, null), 1);
			saved.insertFile(new FileItem("g" + copy + ".bin", "/Data/g" + copy + ".bin", big, null), 2);
		}
		DuplicatefinderActivity search = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		shadowOf(search).clickMenuItem(R.id.action_save_results_dup);
		DuplicateResultActivity results = AppDriver.follow(search, DuplicateResultActivity.class).get();
		ListView others = (ListView) results.findViewById(R.id.listSearchResult);
		assertTrue(rowText(others, 0), rowText(others, 0).endsWith("3.50 GB(" + big + ")"));
		shadowOf(results).clickMenuItem(R.id.menuSortResults);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(rowText(others, 0), rowText(others, 0).endsWith("1.50 KB(1536)"));
	}

	@Test
	public void aSearchThatFailsTakesDownItsSearchNotification() throws Exception {
		write("Music/a.mp3", "song");
		// Two links point at a missing "gone", so they are broken links of length 0.
		File links = new File(Environment.getExternalStorageDirectory(), "Links");
		links.mkdirs();
		for (String name : new String[] { "x.dat", "y.dat" }) {
			java.nio.file.Files.createSymbolicLink(new File(links, name).toPath(), new File(links, "gone").toPath());
		}
		// Zero-size files are included so the broken links get read rather than skipped.
		AppState.getInstance(RuntimeEnvironment.getApplication()).getSettings().setIncludeZeroSize(true);
		DuplicatefinderActivity activity = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		search(activity);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the failed search exactly one notification is left, the same count as after a
		// search that succeeds.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void searchScreenListsFoldersTakesTheChoosersAnswerAndOffersEarlierResults() throws Exception {
		write("Music/Rock/a.mp3", "song");
		write("Music/Rock/b.mp3", "song");
		write(".cache/c.tmp", "cache");
		// With hidden items off, .cache is not listed and only Music remains.
		AppState.getInstance(RuntimeEnvironment.getApplication()).getSettings().setIncludeHidden(false);
		DuplicatefinderActivity activity = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		ListView folders = (ListView) activity.findViewById(R.id.listViewDS);
		assertEquals(1, folders.getCount());

		activity.findViewById(R.id.btnSelectSearchDir).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
		String music = new File(Environment.getExternalStorageDirectory(), "Music").getPath();
		// Stands in for the chooser returning Music, after which the list shows its subfolder
		// Rock.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_CHOOSER_RESPONSE_PATH", music));
		assertEquals(music, text(activity, R.id.txtHomeDir));
		assertEquals("Rock", ((FileItem) folders.getItemAtPosition(0)).getName());

		List<FolderGroup> earlier = new ArrayList<FolderGroup>(Collections.singletonList(new FolderGroup()));
		// Earlier results are held in memory, so Search first asks whether to keep them.
		AppState.getInstance(activity).setFileGroups(earlier);
		activity.findViewById(R.id.btnSearchDF).performClick();
		AppDriver.press(R.id.btnNOAD);
		// No empties the earlier list itself, and the search then finds one group, Rock's a and b.
		assertTrue(earlier.isEmpty());
		Dialog result = AppDriver.awaitDialog(R.id.txtMsgAD);
		assertTrue(((android.widget.TextView) result.findViewById(R.id.txtMsgAD)).getText().toString()
				.endsWith(activity.getString(R.string.alert_dup_file_msg) + 1));

		shadowOf(activity).clickMenuItem(R.id.action_settings_dup);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelInTheProgressDialogStopsTheSearchWithoutAResult() throws Exception {
		// Two empty pipes: hashing the first one blocks until a writer opens it, which holds the
		// search in progress while the user presses Cancel.
		File[] pipes = { new File(Environment.getExternalStorageDirectory(), "Pipes/p1.dat"),
				new File(Environment.getExternalStorageDirectory(), "Pipes/p2.dat") };
		pipes[0].getParentFile().mkdirs();
		for (File pipe : pipes) {
			// Needs the mkfifo command; exit code 0 means the pipe was made.
			assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		}
		// Zero-size files are included so the empty pipes get hashed.
		AppState.getInstance(RuntimeEnvironment.getApplication()).getSettings().setIncludeZeroSize(true);
		DuplicatefinderActivity activity = Robolectric.buildActivity(DuplicatefinderActivity.class).setup().get();
		activity.findViewById(R.id.btnSearchDF).performClick();
		ProgressDialog progress = AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? (ProgressDialog) ShadowDialog.getLatestDialog() : null);
		// A tap on the search notification hands its intent, settings included, through the system.
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the search notification and takes the intent saved in its PendingIntent.
		Intent tap = shadowOf(AppDriver.await(() -> shadowOf(notifications).getAllNotifications().isEmpty() ? null
				: shadowOf(notifications).getAllNotifications().get(0)).contentIntent).getSavedIntent();
		// A parcel round trip copies what system delivery does. The class loader is set so
		// ScanSettings can be unparcelled.
		Parcel parcel = Parcel.obtain();
		tap.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		delivered.setExtrasClassLoader(ScanSettings.class.getClassLoader());
		assertEquals(Environment.getExternalStorageDirectory().getPath(),
				((ScanSettings) delivered.getParcelableExtra("INTENT_BUNDLE_SETTING_VO")).getSearchPath());
		// The progress dialog's positive button is Cancel.
		progress.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (File pipe : pipes) {
			// Each writer waits until the search opens its pipe, then ends it empty.
			Thread writer = new Thread(() -> {
				try {
					new FileOutputStream(pipe).close();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			writer.setDaemon(true);
			writer.start();
		}
		// Gives the search thread time to finish once the writers unblock it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog is still the latest dialog, so no result dialog appeared and no
		// results screen was started.
		assertTrue(ShadowDialog.getLatestDialog() == progress);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		for (File pipe : pipes) {
			// Opening a pipe read-write does not block on Linux, and it releases any writer still
			// waiting, so no thread stays blocked.
			new RandomAccessFile(pipe, "rw").close();
		}
	}
}
