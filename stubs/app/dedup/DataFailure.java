package app.dedup;

/**
 * Stand-in for the remote realtime database's error (see RemoteDatabase): a read failed.
 */
public class DataFailure {
}
