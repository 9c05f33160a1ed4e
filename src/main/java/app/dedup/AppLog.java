/*
 * Static info, error and debug logging entry points, each taking a tag and message.
 */
package app.dedup;

public class AppLog {

    public static void logInfo(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable e) {
    }

    public static void logDebug(String tag, String message) {
    }

}
