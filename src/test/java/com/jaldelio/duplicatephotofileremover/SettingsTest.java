/*
 * Drives the settings screen and the folder chooser under Robolectric by tapping list rows,
 * filling the dialogs they open and pressing their OK buttons. After each change, saved() resets
 * the app state and loads the settings again, so the assertions check what a fresh start reads
 * rather than the object the screen edited. The chooser tests start FileChooserActivity directly
 * with path extras, walk folders through list clicks, the up menu and back, and check the result
 * code and path it returns.
 */
package com.jaldelio.duplicatephotofileremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.activityies.SettingsActivity;
import com.jaldelio.duplicatephotofileremover.filechooser.FileChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import app.dedup.AppState;
import app.dedup.ItemState;
import app.dedup.ScanSettings;

/** The settings screen and the folder chooser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * External storage root of the Robolectric device; the chooser tests create their folders
	 * under it and compare returned paths against it.
	 */
	private File root;

	@Before
	public void setUp() {
		// Every test starts from a reset app state; saved() makes the same call later to reload
		// settings.
		AppDriver.resetAppState();
		root = Environment.getExternalStorageDirectory();
	}

	/** Taps a settings row and returns the dialog it opens. */
	private static Dialog tapRow(SettingsActivity settings, int row, int dialogViewId) throws Exception {
		shadowOf((ListView) settings.findViewById(R.id.listViewSettings)).performItemClick(row);
		return AppDriver.awaitDialog(dialogViewId);
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Idling the main looper lets the spinner's posted selection callback run before OK is
	 * pressed; without it the old unit could be saved.
	 */
	private static void unit(Dialog dialog, int id, int position) {
		((Spinner) dialog.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The hint is the summary text the row shows, read from the ItemState behind that position in
	 * the adapter.
	 */
	private static String hint(SettingsActivity settings, int row) {
		return ((ItemState) ((ListView) settings.findViewById(R.id.listViewSettings)).getItemAtPosition(row)).getHint();
	}

	/**
	 * The reset makes getInstance build a new state, so the returned settings come from what was
	 * stored.
	 */
	private static ScanSettings saved() {
		AppDriver.resetAppState();
		return AppState.getInstance(RuntimeEnvironment.getApplication()).getSettings();
	}

	@Test
	public void everySettingIsSavedAndReadBackByANewStart() throws Exception {
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = screen.get();
		// Unticking include-all and ticking audio narrows the scan to audio plus the typed extra
		// extension "bin".
		Dialog types = tapRow(settings, 2, R.id.chkIncAllDSF);
		types.findViewById(R.id.chkIncAllDSF).performClick();
		types.findViewById(R.id.chkIncAudDSF).performClick();
		type(types, R.id.editTxtOtherTypes, "bin");
		types.findViewById(R.id.btnOKFTypeDSF).performClick();

		Dialog excluded = tapRow(settings, 3, R.id.editTxtDI);
		type(excluded, R.id.editTxtDI, "tmp,bak");
		excluded.findViewById(R.id.btnOKDI).performClick();

		Dialog sizes = tapRow(settings, 4, R.id.spnrMinSize);
		sizes.findViewById(R.id.chkIncMinSizeLimit).performClick();
		type(sizes, R.id.editTxtMinFileSize, "2");
		// Position 1 is MB: 2 becomes 2 * 1024 * 1024 = 2,097,152 bytes.
		unit(sizes, R.id.spnrMinSize, 1);
		sizes.findViewById(R.id.chkIncMaxSizeLimit).performClick();
		type(sizes, R.id.editTxtMaxFileSize, "1");
		// Position 2 is GB: 1 becomes 1024^3 = 1,073,741,824 bytes, so the maximum is stored even
		// though it is only a unit change.
		unit(sizes, R.id.spnrMaxSize, 2);
		sizes.findViewById(R.id.btnOkDSL).performClick();

		ListView rows = (ListView) settings.findViewById(R.id.listViewSettings);
		// Each click flips one row's checkbox; the assertions below expect hidden off, zero-size
		// on and backup folder off afterwards.
		for (int row = 5; row <= 7; row++) {
			AppDriver.row(rows, row).findViewById(R.id.chkSettings).performClick();
		}
		shadowOf(rows).performItemClick(1);
		Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
		String backup = new File(root, "Backup").getPath();
		// The screen may be recreated while the chooser is open.
		settings = screen.recreate().get();
		// The answer goes to the recreated instance, so the backup path must reach the row hint
		// even though the activity that asked no longer exists.
		shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_CHOOSER_RESPONSE_PATH", backup));
		assertEquals(backup, hint(settings, 1));

		ScanSettings saved = saved();
		assertFalse(saved.isIncludeAll());
		assertTrue(saved.isIncludeAudio());
		assertEquals(Arrays.asList("bin"), saved.getExtensions());
		assertEquals(Arrays.asList("tmp", "bak"), saved.getExcludedExtensions());
		assertTrue(saved.isLimitSize());
		assertEquals(2L * 1024 * 1024, saved.getMinSize().longValue());
		assertEquals(1L * 1024 * 1024 * 1024, saved.getMaxSize().longValue());
		assertFalse(saved.isIncludeHidden());
		assertTrue(saved.isIncludeZeroSize());
		assertFalse(saved.isIncludeBackupDir());
		assertEquals(backup, saved.getBackupDir());

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(backup, hint(again, 1));
		assertTrue(hint(again, 2).startsWith(again.getString(R.string.settings_audio)));
		// Both limits are joined into one hint with no separator between them.
		assertEquals("[Min. size: 2MBMax. size: 1GB]", hint(again, 4));
		// Checkbox rows show their boolean value as the hint, and the checkbox itself must match
		// it.
		assertEquals("false", hint(again, 5));
		View hiddenRow = AppDriver.row((ListView) again.findViewById(R.id.listViewSettings), 5);
		assertFalse(((android.widget.CheckBox) hiddenRow.findViewById(R.id.chkSettings)).isChecked());
	}

	@Test
	public void sizeBoxesLeftBlankCountAsZeroAndKilobytesAreUnitsOf1024() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Dialog sizes = tapRow(settings, 4, R.id.spnrMinSize);
		sizes.findViewById(R.id.chkIncMinSizeLimit).performClick();
		type(sizes, R.id.editTxtMinFileSize, "3");
		sizes.findViewById(R.id.chkIncMaxSizeLimit).performClick();
		sizes.findViewById(R.id.btnOkDSL).performClick();
		ScanSettings saved = saved();
		assertTrue(saved.isLimitSize());
		assertEquals(3L * 1024, saved.getMinSize().longValue());
		assertEquals(0L, saved.getMaxSize().longValue());
	}

	@Test
	public void resetToDefaultsKeepsTheBackupFolder() throws Exception {
		ScanSettings current = AppState.getInstance(RuntimeEnvironment.getApplication()).getSettings();
		current.setBackupDir("/backup");
		current.setIncludeHidden(false);
		current.setIncludeAll(false);
		// Storing through SearchRepository makes the screen open with these non-default values.
		app.dedup.SearchRepository.getInstance(RuntimeEnvironment.getApplication()).updateSettings(current);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Reset restores hidden files and all types to on but must leave the backup folder as it
		// was.
		shadowOf(settings).clickMenuItem(R.id.action_default_settings);
		ScanSettings saved = saved();
		assertEquals("/backup", saved.getBackupDir());
		assertTrue(saved.isIncludeHidden());
		assertTrue(saved.isIncludeAll());
		assertEquals(settings.getString(R.string.settings_file_all), hint(settings, 2));
	}

	@Test
	public void chooserWalksDownAndUpAndReturnsTheSelectedFolder() throws Exception {
		new File(root, "A/B/C").mkdirs();
		new File(root, ".hidden").mkdirs();
		// With hidden files off, ".hidden" is not listed, so the root shows only "A".
		AppState.getInstance(RuntimeEnvironment.getApplication()).getSettings().setIncludeHidden(false);
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, new Intent()
				.putExtra("FILE_CHOOSER_PATH", root.getPath()).putExtra("FILE_CHOOSER_FOLDER", "FILE_CHOOSER_FOLDER")).setup().get();
		ListView folders = (ListView) chooser.findViewById(R.id.listViewFChooser);
		assertEquals(1, folders.getCount());
		// Two clicks on the first entry go into A and then into B, where C is the only child.
		shadowOf(folders).performItemClick(0);
		shadowOf(folders).performItemClick(0);
		assertEquals("C", name(folders, 0));
		// Up returns to A, whose only child is B; Select then returns A, the folder being shown,
		// not an item in the list.
		shadowOf(chooser).clickMenuItem(R.id.action_file_up);
		assertEquals("B", name(folders, 0));
		chooser.findViewById(R.id.btnSelectFC).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(new File(root, "A").getPath(), shadowOf(chooser).getResultIntent().getStringExtra("FILE_CHOOSER_RESPONSE_PATH"));
	}

	@Test
	public void chooserBackStopsAtTheStorageRootsAndCancelReturnsNothing() throws Exception {
		new File(root, "A").mkdirs();
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, new Intent()
				.putExtra("FILE_CHOOSER_PATH", new File(root, "A").getPath())).setup().get();
		ListView folders = (ListView) chooser.findViewById(R.id.listViewFChooser);
		// A has no subfolders, so the list starts empty.
		assertEquals(0, folders.getCount());
		// Back from A reaches the storage-roots level, where the root itself is the only entry and
		// Select is hidden.
		chooser.onBackPressed();
		assertEquals(1, folders.getCount());
		assertEquals(root.getName(), name(folders, 0));
		assertEquals(View.INVISIBLE, chooser.findViewById(R.id.btnSelectFC).getVisibility());
		// Back at the roots level stays put instead of finishing; only Cancel leaves, with no
		// path.
		chooser.onBackPressed();
		assertEquals(root.getName(), name(folders, 0));
		assertFalse(chooser.isFinishing());
		chooser.findViewById(R.id.btnCancelFC).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
	}

	private static String name(ListView list, int position) {
		return ((app.dedup.FileItem) list.getItemAtPosition(position)).getName();
	}
}
