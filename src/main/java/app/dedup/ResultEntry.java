/*
 * Holds one parcelable result row: contact and raw contact identifiers, a name, an account name, a
 * home number, a primary number, a list of numbers, a phone type, a group number, a selection flag
 * and an ActionType. writeToParcel and the Parcel constructor share one fixed field order, and
 * CREATOR rebuilds entries through that constructor, which ResultGroup uses to unparcel its items.
 */
package app.dedup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A single result row. phoneType starts at -1 and action at NONE until set.
 */
public class ResultEntry implements Parcelable {
	private String rawContactId = "";
	private int groupNumber = 0;
	private String name = "";
	private String accountName = "";
	private ActionType action = ActionType.NONE;
	private String phoneNumber = "";
	private String homeNumber = "";
	/**
	 * The only reference field with no initializer, so it stays null until setContactId is called;
	 * writeString carries the null through the parcel.
	 */
	private String contactId;
	private List<String> phoneNumbers = new ArrayList<>();
	private boolean selected;
	private int phoneType = -1;

	public ResultEntry() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Moving one read on either
	 * side shifts every later field into the wrong member.
	 */
	public ResultEntry(Parcel in) {
		this.rawContactId = in.readString();
		this.name = in.readString();
		this.homeNumber = in.readString();
		this.groupNumber = in.readInt();
		this.selected = in.readByte() == 1;
		this.contactId = in.readString();
		// Builds a new list from the parcel, so an unparcelled entry never shares its numbers list
		// with the sender.
		this.phoneNumbers = in.readArrayList(String.class.getClassLoader());
		this.phoneNumber = in.readString();
		// action travels as its enum constant name, so valueOf fails if that name is not in
		// ActionType.
		this.action = ActionType.valueOf(in.readString());
		this.accountName = in.readString();
		this.phoneType = in.readInt();
	}

	public String getRawContactId() {
		return rawContactId;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public void setAction(ActionType action) {
		this.action = action;
	}

	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show up here and in
	 * writeToParcel.
	 */
	public void setPhoneNumbers(List<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setHomeNumber(String homeNumber) {
		this.homeNumber = homeNumber;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public ActionType getAction() {
		return action;
	}

	public String getAccountName() {
		return accountName;
	}

	public int getPhoneType() {
		return phoneType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Example output: "Ann Lee:+1 555 000 1111".
		return this.name + ":" + this.homeNumber;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.rawContactId);
		dest.writeString(this.name);
		dest.writeString(this.homeNumber);
		dest.writeInt(this.groupNumber);
		// selected travels as one byte, 1 or 0, and the reader treats only 1 as true.
		dest.writeByte((byte) (this.selected ? 1 : 0));
		dest.writeString(this.contactId);
		// writeList writes each element by its type; the reader passes the String class loader to
		// restore them.
		dest.writeList(this.phoneNumbers);
		dest.writeString(this.phoneNumber);
		// action must be non-null here, because name() is called on it.
		dest.writeString(this.action.name());
		dest.writeString(this.accountName);
		dest.writeInt(this.phoneType);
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
