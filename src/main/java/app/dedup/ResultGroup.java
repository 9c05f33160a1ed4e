/*
 * Holds a titled, expandable group of ResultEntry rows with a position, and carries it across a
 * Parcel. writeToParcel and the Parcel constructor share the field order position, title, expanded
 * flag, items.
 */
package app.dedup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ResultGroup implements Parcelable {
	private int position;
	private String title;
	private boolean expanded;
	private List<ResultEntry> items = new ArrayList<>();

	/**
	 * Leaves title null, expanded false and an empty items list.
	 */
	public ResultGroup() {

	}

	/**
	 * Keeps the caller's list reference rather than copying it.
	 */
	public ResultGroup(int position, String title, List<ResultEntry> items) {
		this.position = position;
		this.title = title;
		this.items = items;
	}

	public ResultGroup(Parcel in) {
		this.position = in.readInt();
		this.title = in.readString();
		this.expanded = in.readInt() == 1;
		// Each row is rebuilt through ResultEntry.CREATOR, found through ResultEntry's class
		// loader.
		this.items = in.readArrayList(ResultEntry.class.getClassLoader());
	}

	public int getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getTitle() {
		return title;
	}

	public List<ResultEntry> getItems() {
		return items;
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.position);
		dest.writeString(this.title);
		dest.writeInt(this.expanded ? 1 : 0);
		dest.writeList(this.items);
	}

	public static final Parcelable.Creator<ResultGroup> CREATOR = new Parcelable.Creator<ResultGroup>() {
		@Override
		public ResultGroup createFromParcel(Parcel source) {
			return new ResultGroup(source);
		}

		@Override
		public ResultGroup[] newArray(int size) {
			return new ResultGroup[size];
		}
	};
}
