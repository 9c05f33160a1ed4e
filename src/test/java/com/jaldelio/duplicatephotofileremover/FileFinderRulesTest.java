/*
 * Tests DuplicateFileFinder directly on a fixed tree. The tree has identical pairs under folders a
 * and b, a hidden file and a file in a hidden folder with equal content, empty files, and a song
 * copy in Backup. scan sums up each group as its count of distinct names plus the first name. So
 * "1:song.mp3" is a group whose files all share that one name, and "2:.hidden.txt" pairs
 * .hidden.txt with note.txt. Each test changes ScanSettings and then compares this summary.
 */
package com.jaldelio.duplicatephotofileremover;

import static com.jaldelio.duplicatephotofileremover.AppDriver.write;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.dedup.DuplicateFileFinder;
import app.dedup.FileItem;
import app.dedup.ScanSettings;

/** The rules the file search rests on: each saved setting as DuplicateFileFinder applies it. */
@RunWith(RobolectricTestRunner.class)
public class FileFinderRulesTest {

	private ScanSettings settings;

	@Before
	public void setUp() throws Exception {
		settings = new ScanSettings(true);
		// Points the backup folder at the Backup copy written below, which the backup-folder test
		// counts.
		settings.setBackupDir(new java.io.File(Environment.getExternalStorageDirectory(), "Backup").getPath());
		write("a/song.mp3", "song");
		write("b/song.mp3", "song");
		write("a/photo.jpg", "photo");
		write("b/photo.jpg", "photo");
		write("a/.hidden.txt", "note");
		write(".secret/note.txt", "note");
		write("a/empty.dat", "");
		write("b/empty.dat", "");
		write("a/big.bin", "0123456789");
		write("b/big.bin", "0123456789");
		write("Backup/song.mp3", "song");
	}

	/** The names of the grouped files, one sorted set per group, the groups sorted too. */
	private String scan(String... excludedDirs) throws Exception {
		List<String> excluded = new ArrayList<String>();
		for (String dir : excludedDirs) {
			excluded.add(new java.io.File(Environment.getExternalStorageDirectory(), dir).getPath());
		}
		Map<Integer, List<FileItem>> groups = new DuplicateFileFinder(settings)
				.scan(Environment.getExternalStorageDirectory().getPath(), excluded);
		List<String> found = new ArrayList<String>();
		for (List<FileItem> group : groups.values()) {
			TreeSet<String> names = new TreeSet<String>();
			for (FileItem file : group) {
				names.add(file.getName());
			}
			// Counts distinct names, not files: the song group has three files but one name.
			found.add(names.size() + ":" + names.first());
		}
		Collections.sort(found);
		return found.toString();
	}

	@Test
	public void defaultsGroupEveryTypeWithHiddenFilesAndSkipEmptyOnes() throws Exception {
		// With the defaults the empty.dat pair is not grouped, while the hidden pair is.
		assertEquals("[1:big.bin, 1:photo.jpg, 1:song.mp3, 2:.hidden.txt]", scan());
	}

	@Test
	public void fileTypesLimitTheSearchToTheTickedKindsAndTypedExtensions() throws Exception {
		settings.setIncludeAll(false);
		settings.setIncludeAudio(true);
		settings.getExtensions().clear();
		settings.getExtensions().add("bin");
		// Only audio files and the typed "bin" extension are searched.
		assertEquals("[1:big.bin, 1:song.mp3]", scan());
	}

	@Test
	public void excludedExtensionsAndFoldersAreLeftOut() throws Exception {
		settings.getExcludedExtensions().add("jpg");
		assertEquals("[1:big.bin, 1:song.mp3, 2:.hidden.txt]", scan());
		// Excluding folder a leaves every pair with one copy, except song.mp3, which still has its
		// copies in b and Backup.
		assertEquals("[1:song.mp3]", scan("a"));
	}

	@Test
	public void sizeLimitsKeepFilesBetweenMinimumAndMaximum() throws Exception {
		settings.setLimitSize(true);
		settings.setMinSize(6L);
		// A minimum of 6 bytes keeps only the 10-byte big.bin. A maximum of 0, as the result
		// shows, sets no upper bound.
		settings.setMaxSize(0L);
		assertEquals("[1:big.bin]", scan());
		settings.setMaxSize(6L);
		assertEquals("[]", scan());
	}

	@Test
	public void hiddenFilesAndFoldersAreSkippedUnlessIncluded() throws Exception {
		settings.setIncludeHidden(false);
		// Without hidden items, the .hidden.txt and .secret/note.txt group is gone.
		assertEquals("[1:big.bin, 1:photo.jpg, 1:song.mp3]", scan());
	}

	@Test
	public void zeroSizeFilesAreGroupedOnlyWhenIncluded() throws Exception {
		settings.setIncludeZeroSize(true);
		assertEquals("[1:big.bin, 1:empty.dat, 1:photo.jpg, 1:song.mp3, 2:.hidden.txt]", scan());
	}

	@Test
	public void theBackupFolderIsSearchedOnlyWhenIncluded() throws Exception {
		// The song group has three files counting the Backup copy, and two without it.
		assertEquals(3, groupSize("song.mp3"));
		settings.setIncludeBackupDir(false);
		assertEquals(2, groupSize("song.mp3"));
	}

	private int groupSize(String name) throws Exception {
		for (List<FileItem> group : new DuplicateFileFinder(settings).scan(Environment.getExternalStorageDirectory().getPath(), null).values()) {
			// A group is found by its first file's name, and the result is 0 when no such group
			// exists.
			if (group.get(0).getName().equals(name)) {
				return group.size();
			}
		}
		return 0;
	}
}
