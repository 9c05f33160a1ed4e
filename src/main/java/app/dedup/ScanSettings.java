package app.dedup;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan options. With setDefaults false, flags are false, startPath, pattern and the size limits
 * are null, and sortMode is "DEFAULT".
 */
public class ScanSettings implements Parcelable {

	private boolean recursive;
	private boolean showHidden;
	private boolean skipEmpty;
	private boolean confirmDelete;
	private boolean followLinks;
	private boolean ignoreSystem;
	private boolean keepNewest;
	private boolean ignoreCase;
	private boolean compareContent;
	private String startPath;
	private List<String> extensions = new ArrayList<>();

	private List<String> excludedPaths = new ArrayList<>();
	private String pattern;
	private Integer threshold;
	private String sortMode = "DEFAULT";
	private boolean deepScan;

	private Long minSize;
	private Long maxSize;

	private long lastScan;

	/**
	 * Pass true to apply resetDefaults at construction.
	 */
	public ScanSettings(boolean setDefaults) {
		if (setDefaults) {
			resetDefaults();
		}
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public ScanSettings(Parcel in) {
		this.threshold = (Integer) in.readValue(null);
		this.sortMode = in.readString();
		this.pattern = in.readString();
		this.deepScan = in.readInt() == 1;
		this.ignoreCase = in.readInt() == 1;
		this.recursive = in.readInt() == 1;
		this.showHidden = in.readInt() == 1;
		this.compareContent = in.readInt() == 1;
		this.confirmDelete = in.readInt() == 1;
		this.followLinks = in.readInt() == 1;
		this.ignoreSystem = in.readInt() == 1;
		this.skipEmpty = in.readInt() == 1;
		in.readList(this.extensions, String.class.getClassLoader());
		in.readList(this.excludedPaths, String.class.getClassLoader());
		this.keepNewest = in.readInt() == 1;
		this.maxSize = (Long) in.readValue(null);
		this.minSize = (Long) in.readValue(null);
		this.startPath = in.readString();
		this.lastScan = in.readLong();
	}

	public void setRecursive(boolean compareFolders) {
		this.recursive = compareFolders;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}

	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	public void setLastScan(long lastScan) {
		this.lastScan = lastScan;
	}

	public void setCompareContent(boolean compareContents) {
		this.compareContent = compareContents;
	}

	public void setConfirmDelete(boolean confirmDelete) {
		this.confirmDelete = confirmDelete;
	}

	public void setFollowLinks(boolean followLinks) {
		this.followLinks = followLinks;
	}

	public void setIgnoreSystem(boolean ignoreSystem) {
		this.ignoreSystem = ignoreSystem;
	}

	public void setSkipEmpty(boolean skipEmpty) {
		this.skipEmpty = skipEmpty;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public boolean isDeepScan() {
		return deepScan;
	}

	public boolean isKeepNewest() {
		return keepNewest;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public boolean isShowHidden() {
		return showHidden;
	}

	public boolean isCompareContent() {
		return compareContent;
	}

	public boolean isConfirmDelete() {
		return confirmDelete;
	}

	public boolean isFollowLinks() {
		return followLinks;
	}

	public boolean isIgnoreSystem() {
		return ignoreSystem;
	}

	public boolean isSkipEmpty() {
		return skipEmpty;
	}

	public String getSortMode() {
		return sortMode;
	}

	public String getStartPath() {
		return startPath;
	}

	public String getPattern() {
		return pattern;
	}

	public Long getMinSize() {
		return minSize;
	}

	public Long getMaxSize() {
		return maxSize;
	}

	public List<String> getExtensions() {
		return extensions;
	}

	public List<String> getExcludedPaths() {
		return excludedPaths;
	}

	public Integer getThreshold() {
		return threshold;
	}

	public void setDeepScan(boolean isDeepScan) {
		this.deepScan = isDeepScan;
	}

	public void setKeepNewest(boolean keepNewest) {
		this.keepNewest = keepNewest;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public void setSortMode(String sortMode) {
		this.sortMode = sortMode;
	}

	public void setThreshold(Integer threshold) {
		this.threshold = threshold;
	}

	public void setMaxSize(Long maxSize) {
		this.maxSize = maxSize;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setMinSize(Long minSize) {
		this.minSize = minSize;
	}

	/**
	 * threshold, sortMode, ignoreCase, startPath and lastScan are left untouched. Lists are
	 * cleared in place, so existing references see the change.
	 */
	public void resetDefaults() {
		setRecursive(true);
		setShowHidden(false);
		setCompareContent(false);
		setFollowLinks(false);
		setConfirmDelete(false);
		setIgnoreSystem(false);
		setSkipEmpty(true);
		// pattern is set to the external storage root path.
		setPattern(Environment.getExternalStorageDirectory().getPath());
		getExcludedPaths().clear();
		// After a reset, the exclusion list always holds one empty string.
		getExcludedPaths().add("");
		setDeepScan(true);
		getExtensions().clear();
		// After a reset, the extension list holds only "*".
		getExtensions().add("*");
		setKeepNewest(false);
		// The casts pick the Long overloads; null means no size limit.
		setMinSize((Long) null);
		setMaxSize((Long) null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order: threshold, sortMode, pattern, flags, extensions, excludedPaths, keepNewest, maxSize,
	 * minSize, startPath, lastScan. The Parcel constructor reads it back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// threshold, maxSize and minSize are written boxed, so each may be null.
		dest.writeValue(this.threshold);
		dest.writeString(this.sortMode);
		dest.writeString(this.pattern);
		dest.writeInt(this.deepScan ? 1 : 0);
		dest.writeInt(this.ignoreCase ? 1 : 0);
		dest.writeInt(this.recursive ? 1 : 0);
		dest.writeInt(this.showHidden ? 1 : 0);
		dest.writeInt(this.compareContent ? 1 : 0);
		dest.writeInt(this.confirmDelete ? 1 : 0);
		dest.writeInt(this.followLinks ? 1 : 0);
		dest.writeInt(this.ignoreSystem ? 1 : 0);
		dest.writeInt(this.skipEmpty ? 1 : 0);
		dest.writeList(this.extensions);
		dest.writeList(this.excludedPaths);
		dest.writeInt(this.keepNewest ? 1 : 0);
		dest.writeValue(maxSize);
		dest.writeValue(minSize);
		dest.writeString(this.startPath);
		dest.writeLong(this.lastScan);
	}

	public static final Parcelable.Creator<ScanSettings> CREATOR = new Parcelable.Creator<ScanSettings>() {
		@Override
		public ScanSettings createFromParcel(Parcel source) {
			return new ScanSettings(source);
		}

		@Override
		public ScanSettings[] newArray(int size) {
			return new ScanSettings[size];
		}
	};
}
