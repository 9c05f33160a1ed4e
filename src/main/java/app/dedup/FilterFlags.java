/*
 * Holds eight independent public boolean flags, all false by default, which callers read and write
 * directly. The second constructor sets all eight in parameter order.
 */
package app.dedup;

public class FilterFlags {
	public boolean isFirst = false;
	public boolean isSecond = false;
	public boolean isThird = false;
	public boolean isForth = false;
	public boolean isFifth = false;
	public boolean isSix = false;
	public boolean isSeven = false;
	public boolean isEight = false;

	public FilterFlags() {

	}

	public FilterFlags(boolean isFirst, boolean isSecond, boolean isThird, boolean isForth, boolean isFifth, boolean isSix, boolean isSeven, boolean isEight) {
		super();
		this.isFirst = isFirst;
		this.isSecond = isSecond;
		this.isThird = isThird;
		this.isForth = isForth;
		this.isFifth = isFifth;
		this.isSix = isSix;
		this.isSeven = isSeven;
		this.isEight = isEight;
	}

	/**
	 * Prints only flags 1, 2, 3 and 5. For example, first and fifth set gives "1: true 2: false 3:
	 * false 5: true".
	 */
	public String toString() {
		return "1: " + isFirst + " 2: " + isSecond + " 3: " + isThird + " 5: " + isFifth;
	}

}
