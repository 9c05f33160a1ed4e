/*
 * Holds the options for a scan, carries them across a Parcel and can reset them to a preset. The
 * options are category flags, extension include and exclude lists, search and backup paths,
 * optional size limits and a profile id and name. resetDefaults sets the option fields through the
 * setters and the list accessors. writeToParcel and the Parcel constructor share one fixed field
 * order, so a change to either must be mirrored in the other.
 */
package app.dedup;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan options. With setDefaults false, flags are false, backupDir, searchPath and the size limits
 * are null, and profileName is "DEFAULT".
 */
public class ScanSettings implements Parcelable {

	private boolean includeAll;
	private boolean includeAudio;
	private boolean includeBackupDir;
	private boolean includeImages;
	private boolean includeDocs;
	private boolean includeArchives;
	private boolean limitSize;
	private boolean includeZeroSize;
	private boolean includeVideo;
	private String backupDir;
	/**
	 * After resetDefaults this list holds the single entry "*".
	 */
	private List<String> extensions = new ArrayList<>();

	/**
	 * After resetDefaults this list holds one empty-string entry.
	 */
	private List<String> excludedExtensions = new ArrayList<>();
	private String searchPath;
	/**
	 * Boxed, so null marks an unset profile; it travels through writeValue and readValue to keep
	 * the null.
	 */
	private Integer profileId;
	private String profileName = "DEFAULT";
	private boolean includeHidden;

	private Long maxSize;
	private Long minSize;

	private long lastUpdate;

	/**
	 * With true, the preset from resetDefaults is applied, which includes reading the external
	 * storage path. With false, the declared initial values are kept.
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
		// readValue with a null class loader is enough here, because Integer and Long are built-in
		// parcel types. The cast also passes null through.
		this.profileId = (Integer) in.readValue(null);
		this.profileName = in.readString();
		this.searchPath = in.readString();
		this.includeHidden = in.readInt() == 1;
		this.includeZeroSize = in.readInt() == 1;
		this.includeAll = in.readInt() == 1;
		this.includeAudio = in.readInt() == 1;
		this.includeVideo = in.readInt() == 1;
		this.includeImages = in.readInt() == 1;
		this.includeDocs = in.readInt() == 1;
		this.includeArchives = in.readInt() == 1;
		this.includeBackupDir = in.readInt() == 1;
		// readList appends into the lists created by the field initializers, which run before this
		// body. They start empty, so they end with exactly the written entries.
		in.readList(this.extensions, String.class.getClassLoader());
		in.readList(this.excludedExtensions, String.class.getClassLoader());
		this.limitSize = in.readInt() == 1;
		// minSize is read before maxSize, matching the write order; both may come back null.
		this.minSize = (Long) in.readValue(null);
		this.maxSize = (Long) in.readValue(null);
		this.backupDir = in.readString();
		this.lastUpdate = in.readLong();
	}

	public void setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
	}

	public void setBackupDir(String backupDir) {
		this.backupDir = backupDir;
	}

	public void setIncludeAudio(boolean includeAudio) {
		this.includeAudio = includeAudio;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setIncludeVideo(boolean includeVideo) {
		this.includeVideo = includeVideo;
	}

	public void setIncludeImages(boolean includeImages) {
		this.includeImages = includeImages;
	}

	public void setIncludeDocs(boolean includeDocs) {
		this.includeDocs = includeDocs;
	}

	public void setIncludeArchives(boolean includeArchives) {
		this.includeArchives = includeArchives;
	}

	public void setIncludeBackupDir(boolean includeBackupDir) {
		this.includeBackupDir = includeBackupDir;
	}

	public boolean isIncludeAll() {
		return includeAll;
	}

	public boolean isIncludeHidden() {
		return includeHidden;
	}

	public boolean isLimitSize() {
		return limitSize;
	}

	public boolean isIncludeZeroSize() {
		return includeZeroSize;
	}

	public boolean isIncludeAudio() {
		return includeAudio;
	}

	public boolean isIncludeVideo() {
		return includeVideo;
	}

	public boolean isIncludeImages() {
		return includeImages;
	}

	public boolean isIncludeDocs() {
		return includeDocs;
	}

	public boolean isIncludeArchives() {
		return includeArchives;
	}

	public boolean isIncludeBackupDir() {
		return includeBackupDir;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getBackupDir() {
		return backupDir;
	}

	public String getSearchPath() {
		return searchPath;
	}

	public Long getMaxSize() {
		return maxSize;
	}

	public Long getMinSize() {
		return minSize;
	}

	/**
	 * Returns the live list, not a copy, so callers that add or remove entries change these
	 * settings directly.
	 */
	public List<String> getExtensions() {
		return extensions;
	}

	public List<String> getExcludedExtensions() {
		return excludedExtensions;
	}

	public Integer getProfileId() {
		return profileId;
	}

	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	public void setLimitSize(boolean limitSize) {
		this.limitSize = limitSize;
	}

	public void setIncludeZeroSize(boolean includeZeroSize) {
		this.includeZeroSize = includeZeroSize;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setProfileId(Integer profileId) {
		this.profileId = profileId;
	}

	public void setMinSize(Long minSize) {
		this.minSize = minSize;
	}

	public void setSearchPath(String searchPath) {
		this.searchPath = searchPath;
	}

	public void setMaxSize(Long maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * profileId, profileName, includeZeroSize, backupDir and lastUpdate are left untouched. Lists are
	 * cleared in place, so existing references see the change.
	 */
	public void resetDefaults() {
		// includeAll is set to true while every single-category flag is set to false, and the
		// backup directory and hidden files are included.
		setIncludeAll(true);
		setIncludeAudio(false);
		setIncludeVideo(false);
		setIncludeDocs(false);
		setIncludeImages(false);
		setIncludeArchives(false);
		setIncludeBackupDir(true);
		// searchPath is set to the external storage root path.
		setSearchPath(Environment.getExternalStorageDirectory().getPath());
		// Clearing before adding leaves exactly one entry, however many were there before.
		getExcludedExtensions().clear();
		getExcludedExtensions().add("");
		setIncludeHidden(true);
		getExtensions().clear();
		getExtensions().add("*");
		setLimitSize(false);
		// null means no size limit.
		setMaxSize(null);
		setMinSize(null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order: profileId, profileName, searchPath, flags, extensions, excludedExtensions, limitSize,
	 * minSize, maxSize, backupDir, lastUpdate. The Parcel constructor reads it back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// profileId, minSize and maxSize are written boxed, so each may be null.
		dest.writeValue(this.profileId);
		dest.writeString(this.profileName);
		dest.writeString(this.searchPath);
		// Each flag is written as 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(this.includeHidden ? 1 : 0);
		dest.writeInt(this.includeZeroSize ? 1 : 0);
		dest.writeInt(this.includeAll ? 1 : 0);
		dest.writeInt(this.includeAudio ? 1 : 0);
		dest.writeInt(this.includeVideo ? 1 : 0);
		dest.writeInt(this.includeImages ? 1 : 0);
		dest.writeInt(this.includeDocs ? 1 : 0);
		dest.writeInt(this.includeArchives ? 1 : 0);
		dest.writeInt(this.includeBackupDir ? 1 : 0);
		// Both lists are assigned only by their field initializers and are never reassigned, so
		// writeList never gets null here.
		dest.writeList(this.extensions);
		dest.writeList(this.excludedExtensions);
		dest.writeInt(this.limitSize ? 1 : 0);
		// minSize is written before maxSize, the same order the Parcel constructor reads them in.
		dest.writeValue(minSize);
		dest.writeValue(maxSize);
		dest.writeString(this.backupDir);
		// lastUpdate is written last, and the Parcel constructor reads it last.
		dest.writeLong(this.lastUpdate);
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
