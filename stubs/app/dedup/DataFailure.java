package app.dedup;

/**
 * Stand-in for the remote realtime database's error (see RemoteDatabase): why a read failed.
 */
public class DataFailure {

	private final String message;

	public DataFailure(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
