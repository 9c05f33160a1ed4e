/*
 * Null-safe test for text that is null, empty or only whitespace.
 */
package app.dedup;

public class StringUtils {

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
