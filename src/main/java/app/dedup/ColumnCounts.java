/*
 * Sizes of the column-name arrays SearchDatabase builds for its contact, file and settings
 * queries.
 */
package app.dedup;

public class ColumnCounts {
	
	public static class ContactColumns {
		public static final Integer count = 6;
	}

	public static class FileColumns {
		public static final Integer count = 7;
	}

	public static class SettingsColumns {
		public static final Integer count = 19;
	}
}
