package app.dedup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder entry for lists. The digest is kept only in memory and never parcelled.
 */
public class FileItem implements Parcelable {
	private String name;
	private String path;
	private boolean checked;
	private long size;
	/**
	 * transient and not written to the parcel, so an unparcelled item always has a null digest.
	 */
	private transient byte[] digest = null;
	private ActionType action = ActionType.NONE;
	private int groupNumber;

	public FileItem() {

	}

	/**
	 * These constructors leave checked false, action NONE and groupNumber 0.
	 */
	public FileItem(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public FileItem(String name, String path, long size, byte[] digest) {
		this.name = name;
		this.path = path;
		this.size = size;
		this.digest = digest;
	}

	/**
	 * Order: name, path, checked byte, size, action name, groupNumber. It must match writeToParcel.
	 */
	public FileItem(Parcel in) {
		this.name = in.readString();
		this.path = in.readString();
		this.checked = in.readByte() == 1;
		this.size = in.readLong();
		// action travels as its enum name and must exist in ActionType when read back.
		this.action = ActionType.valueOf(in.readString());
		this.groupNumber = in.readInt();
	}

	public String getName() {
		return name;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setAction(ActionType action) {
		this.action = action;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public long getSize() {
		return size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public byte[] getDigest() {
		return digest;
	}

	public ActionType getAction() {
		return action;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	@Override
	public String toString() {
		return this.getName() + "," + this.getPath() + "," + this.checked;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.path);
		dest.writeByte((byte) (this.checked ? 1 : 0));
		dest.writeLong(this.size);
		// action must be non-null, because name() is called on it.
		dest.writeString(this.action.name());
		dest.writeInt(this.groupNumber);
	}

	public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
		@Override
		public FileItem createFromParcel(Parcel source) {
			return new FileItem(source);
		}

		@Override
		public FileItem[] newArray(int size) {
			return new FileItem[size];
		}
	};
}
