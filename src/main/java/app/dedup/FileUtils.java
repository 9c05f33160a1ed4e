/*
 * Static helpers for showing files: date and byte-size formatting, extension parsing, mapping
 * extensions to broad mime types and drawable icons, and listing subfolders as FileItem objects.
 * getIconRes builds on getExtension and getMimeType, and getMimeType(File) on getExtension(File).
 * iconMap is shared static state, filled on the first getIconRes call and read by later calls.
 */
package app.dedup;

import android.text.format.DateFormat;

import com.jaldelio.duplicatephotofileremover.R;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {

	static class HiddenFileFilter implements FilenameFilter {

		private final boolean showHidden;

		HiddenFileFilter(boolean showHidden) {
			this.showHidden = showHidden;
		}

		// dir is the directory being listed, so dot entries are hidden unless showHidden is set
		@Override
		public boolean accept(File dir, String filename) {
			// Example: listing a directory with showHidden false rejects ".thumbnails" and accepts
			// "DCIM".
			return !dir.isDirectory() || showHidden || !filename.startsWith(".");
		}

	}

	// icons keyed by extension or mime type
	private static Map<String, Integer> iconMap = new HashMap<String, Integer>();

	public static String formatDate(long date) {
		// The default pattern gives month/day/year, then a 12-hour time with seconds and an am/pm
		// marker.
		return formatDate(date, "MM/dd/yyyy h:mm:ssaa");
	}

	public static String formatDate(long date, String format) {
		return DateFormat.format(format, new Date(date)).toString();
	}

	/**
	 * Directories give "". For files, the text after the last dot is returned. With no dot,
	 * lastIndexOf is -1, so the whole name comes back. For example, "photo.jpg" gives "jpg" and
	 * "README" gives "README".
	 */
	public static String getExtension(File f) {
		String ext = "";
		int i;
		if (!f.isDirectory()) {
			String s = f.getName();
			i = s.lastIndexOf(".");
			ext = s.substring(i + 1, s.length());
		}
		return ext;
	}

	/**
	 * Same rule as the File version, but with no directory check. For example,
	 * "a/b/archive.tar.gz" gives "gz".
	 */
	public static String getExtension(String nameOrPath) {
		int i = nameOrPath.lastIndexOf(".");
		String ext = nameOrPath.substring(i + 1, nameOrPath.length());
		return ext;
	}

	public static List<FileItem> listFolders(String directoryName, boolean showHidden) {
		return listFolders(directoryName, false, showHidden);
	}

	/**
	 * Returns only subdirectories that pass the hidden filter, with name, path and checked set
	 * from isSelected; size stays 0. A path that is not a directory gives an empty list.
	 */
	public static List<FileItem> listFolders(String directoryName, boolean isSelected,
			boolean showHidden) {
		List<FileItem> items = new ArrayList<FileItem>();
		HiddenFileFilter filter = new HiddenFileFilter(showHidden);
		File directory = new File(directoryName);
		if (directory.isDirectory()) {
			File[] files = directory.listFiles(filter);
			// listFiles returns null when the directory cannot be read, so that case counts as
			// zero entries.
			final int count = files == null ? 0 : files.length;
			if (count > 0) {
				for (File item : files) {
					if (item.isDirectory()) {
						FileItem file = new FileItem();
						file.setName(item.getName());
						file.setPath(item.getPath());
						file.setChecked(isSelected);
						items.add(file);
					}
				}
			}
		}
		// Sorts by name with the default-locale Collator, so the order follows the locale's rules
		// and not raw character codes.
		Collections.sort(items, (a, b) -> {
			return Collator.getInstance().compare(a.getName(), b.getName());
		});
		return items;
	}

	/**
	 * Each unit is an integer division, so values truncate and only the largest nonzero unit is
	 * shown. For example, 1536 bytes gives "1KB", and anything under 1024 bytes gives "".
	 */
	public static String formatSize(long size) {
		String hrSize = "";
		long k = size / 1024;
		long m = k / 1024;
		long g = m / 1024;
		if (g > 0) {
			hrSize = g + "GB";
		} else if (m > 0) {
			hrSize = m + "MB";
		} else if (k > 0) {
			hrSize = k + "KB";
		}
		return hrSize;
	}

	public static String getMimeType(File file) {
		String ext = getExtension(file);
		return getMimeType(ext);
	}

	public static String getMimeType(String ext) {
		String mime = "*/*";
		if ("mp3,audio,wmv,wma,ogg,wav".contains(ext)) {
			mime = "audio/*";
		} else if ("mp4,avi,3gp,mpeg".contains(ext)) {
			mime = "video/*";
		} else if ("jpg,jpeg,png,bmp,gif".contains(ext)) {
			mime = "image/*";
		} else if ("war,ear,rar,zip,jar".contains(ext)) {
			mime = "application/*";
		} else if ("txt,doc,rtf,pdf,xml,csv,xls,sub,srt,xlx".contains(ext)) {
			mime = "text/*";
		} else if ("apk".contains(ext)) {
			mime = "application/vnd.android.package-archive";
		} else if ("html,htm,php".contains(ext)) {
			mime = "text/html";
		}
		return mime;
	}

	public static boolean isHidden(File file) {
		return file.getName().startsWith(".");
	}

	public static int getIconRes(String pathOrName) {
		int res;
		if (iconMap.isEmpty()) {
			iconMap.put("pdf", R.drawable.file_pdf);

			iconMap.put("audio/*", R.drawable.file_mp3);

			iconMap.put("csv", R.drawable.file_xls);
			iconMap.put("xls", R.drawable.file_xls);

			iconMap.put("video/*", R.drawable.file_video);

			iconMap.put("image/*", R.drawable.file_image);

			iconMap.put("text/*", R.drawable.file_doc);
			iconMap.put("txt", R.drawable.file_doc);
			iconMap.put("doc", R.drawable.file_doc);

			iconMap.put("war", R.drawable.file_zip);
			iconMap.put("ear", R.drawable.file_zip);
			iconMap.put("rar", R.drawable.file_zip);
			iconMap.put("zip", R.drawable.file_zip);
			iconMap.put("jar", R.drawable.file_zip);
		}
		// The extension is taken from the text after the last dot, so a full path works as well as
		// a bare name.
		String ext = getExtension(pathOrName);
		if (iconMap.containsKey(ext)) {
			res = iconMap.get(getExtension(pathOrName));
		} else {
			String mime = getMimeType(ext);
			res = (iconMap.get(mime) == null) ? R.drawable.file : iconMap.get(mime);
		}
		return res;
	}

	// the remainder, as a fraction of the unit, is added as the decimal part and rounded to two places
	public static String formatSizeExact(long size) {
		String hrSize = "";
		long gigabyte = 1024L * 1024L * 1024L;
		long remainder = 0;
		long unit = 1;
		long k = size / 1024;
		long m = size / (1024 * 1024);
		long g = size / gigabyte;
		if (g > 0) {
			remainder = size % gigabyte;
			unit = gigabyte;
			size = g;
			hrSize = " GB";
		} else if (m > 0) {
			remainder = size % (1024 * 1024);
			unit = 1024 * 1024;
			size = m;
			hrSize = " MB";
		} else if (k > 0) {
			remainder = size % 1024;
			unit = 1024;
			size = k;
			hrSize = " KB";
		} else
			hrSize = " Bytes";

		// Example: 1610612736 bytes gives g = 1 and remainder 536870912, half a GB, so "1.50 GB".
		// 500 bytes gives "500.00 Bytes".
		BigDecimal d = new BigDecimal(size).add(new BigDecimal(remainder).divide(new BigDecimal(unit)));
		// The exact divide just before this cannot throw, because unit is a power of two and
		// remainder over it always has a terminating decimal. Rounding to two places happens only
		// here.
		d = d.setScale(2, BigDecimal.ROUND_HALF_UP);
		hrSize = d + hrSize;
		return hrSize;
	}

}
