package app.dedup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A single result row. rank starts at -1 and kind at NONE until set.
 */
public class ResultEntry implements Parcelable {
	private String key = "";
	private int count = 0;
	private String name = "";
	private String summary = "";
	private ActionType kind = ActionType.NONE;
	private String subtitle = "";
	private String path = "";
	private String mimeType;
	private List<String> tags = new ArrayList<>();
	private boolean selected;
	private int rank = -1;

	public ResultEntry() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
	 * other shifts every later field.
	 */
	public ResultEntry(Parcel in) {
		this.key = in.readString();
		this.name = in.readString();
		this.path = in.readString();
		this.count = in.readInt();
		this.selected = in.readByte() == 1;
		this.mimeType = in.readString();
		this.tags = in.readArrayList(String.class.getClassLoader());
		this.subtitle = in.readString();
		// kind travels as its enum constant name, so valueOf fails if that name is not in
		// ActionType.
		this.kind = ActionType.valueOf(in.readString());
		this.summary = in.readString();
		this.rank = in.readInt();
	}

	public String getKey() {
		return key;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setKind(ActionType kind) {
		this.kind = kind;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public ActionType getKind() {
		return kind;
	}

	public String getSummary() {
		return summary;
	}

	public int getRank() {
		return rank;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Example output: "photo.jpg:/sdcard/photo.jpg".
		return this.name + ":" + this.path;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.name);
		dest.writeString(this.path);
		dest.writeInt(this.count);
		// selected is sent as a single byte, 1 for true.
		dest.writeByte((byte) (this.selected ? 1 : 0));
		dest.writeString(this.mimeType);
		dest.writeList(this.tags);
		dest.writeString(this.subtitle);
		// kind must be non-null here, because name() is called on it.
		dest.writeString(this.kind.name());
		dest.writeString(this.summary);
		dest.writeInt(this.rank);
	}

	public static final Parcelable.Creator<ResultEntry> CREATOR = new Parcelable.Creator<ResultEntry>() {
		@Override
		public ResultEntry createFromParcel(Parcel source) {
			return new ResultEntry(source);
		}

		@Override
		public ResultEntry[] newArray(int size) {
			return new ResultEntry[size];
		}
	};
}
