/*
 * Holds a list of FileItem objects together with an order number, a byte size, a checked flag, a
 * mime type and a caption, and carries them across a Parcel. Natural ordering compares only the
 * order field; SizeComparator supplies ordering by size.
 */
package app.dedup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FolderGroup implements Parcelable, Comparable<FolderGroup> {

	private int order;
	private long size;
	private List<FileItem> files = new ArrayList<>();
	private boolean checked;
	private String mimeType = "";
	private String caption = "";

	/**
	 * Leaves an empty file list, "" for mimeType and caption, and zero for order and size.
	 */
	public FolderGroup() {

	}

	/**
	 * Keeps the given list reference. mimeType and caption stay "".
	 */
	public FolderGroup(int order, long size, List<FileItem> files) {
		this.order = order;
		this.size = size;
		this.files = files;
	}

	public FolderGroup(Parcel in) {
		order = in.readInt();
		size = in.readLong();
		// Each file is rebuilt through FileItem's parcel constructor, which never reads a digest,
		// so the unparcelled items have null digests.
		files = in.readArrayList(FileItem.class.getClassLoader());
		checked = in.readInt() == 1;
		mimeType = in.readString();
		caption = in.readString();
	}

	public int getOrder() {
		return order;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Returns 1, 0 or -1 from order alone. For example, order 2 against 5 gives -1, and two groups
	 * with equal order but different sizes give 0.
	 */
	public int compareByOrder(FolderGroup group) {

		return this.order > group.getOrder() ? 1 : this.order == group.getOrder() ? 0 : -1;
	}

	public long getSize() {
		return size;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public List<FileItem> getFiles() {
		return files;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getCaption() {
		return caption;
	}

	@Override
	public int compareTo(FolderGroup group) {
		return this.compareByOrder(group);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return this.getOrder() + "," + this.getSize();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: order, size, files, checked as int, mimeType, caption. It must match the Parcel
		// constructor.
		dest.writeInt(order);
		dest.writeLong(size);
		dest.writeList(files);
		dest.writeInt(checked ? 1 : 0);
		dest.writeString(mimeType);
		dest.writeString(caption);
	}

	public static final Parcelable.Creator<FolderGroup> CREATOR = new Parcelable.Creator<FolderGroup>() {
		@Override
		public FolderGroup createFromParcel(Parcel source) {
			return new FolderGroup(source);
		}

		@Override
		public FolderGroup[] newArray(int size) {
			return new FolderGroup[size];
		}
	};
}
