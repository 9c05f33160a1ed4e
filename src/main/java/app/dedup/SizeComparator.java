package app.dedup;

import java.util.Comparator;

/**
 * Orders folder groups by total size. Order 1 sorts descending; 0 or any other value sorts
 * ascending.
 */
public class SizeComparator implements Comparator<FolderGroup> {

	int order = -1;

	public SizeComparator(int order) {
		this.order = order;
	}

	/**
	 * The result is the sign of the size comparison, so sizes of any distance keep their order.
	 */
	public int compareBySize(FolderGroup g1, FolderGroup g2) {
		int res;
		switch (order) {
		case 0:
			// ascending
			res = Long.compare(g1.getSize(), g2.getSize());
			break;
		case 1:
			// descending
			res = Long.compare(g2.getSize(), g1.getSize());
			break;
		default:
			res = Long.compare(g1.getSize(), g2.getSize());
			break;
		}
		return res;
	}

	@Override
	public int compare(FolderGroup o1, FolderGroup o2) {
		return compareBySize(o1, o2);
	}

}
