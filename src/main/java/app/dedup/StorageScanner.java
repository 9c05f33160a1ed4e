/*
 * Builds a fresh map of named storage roots on each call. The primary external storage goes under
 * "sdcard" when it is a directory. A secondary card goes under "externalsdcard" when one is found,
 * first from the SECONDARY_STORAGE variable and then from the folders under /storage. The map is
 * empty when neither is found.
 */
package app.dedup;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the storage roots: "sdcard" is the primary external storage, and "externalsdcard" a
 * secondary (removable) storage mounted beside it, when the device has one.
 */
public class StorageScanner {

	public static Map<String, File> getStorageRoots() {
		Map<String, File> roots = new HashMap<String, File>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && primary.isDirectory()) {
			roots.put("sdcard", primary);
		}
		File secondary = findSecondaryStorage(primary);
		if (secondary != null) {
			roots.put("externalsdcard", secondary);
		}
		return roots;
	}

	/**
	 * A removable card is named by SECONDARY_STORAGE on older devices and is mounted as its own
	 * folder under /storage on newer ones; "emulated" and "self" hold the primary storage.
	 */
	private static File findSecondaryStorage(File primary) {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (!StringUtils.isBlank(secondary)) {
			// The variable may hold several paths joined by colons, and only the first is tried,
			// so "/mnt/a:/mnt/b" gives /mnt/a.
			File card = new File(secondary.split(":")[0]);
			if (card.isDirectory()) {
				return card;
			}
		}
		// listFiles returns null when /storage is missing or unreadable. Its order is unspecified,
		// so with two cards either may win.
		File[] mounts = new File("/storage").listFiles();
		if (mounts != null) {
			for (File mount : mounts) {
				if (mount.isDirectory() && mount.canRead() && !mount.equals(primary)
						&& !"emulated".equals(mount.getName()) && !"self".equals(mount.getName())) {
					return mount;
				}
			}
		}
		return null;
	}
}
