package app.dedup;

/**
 * Stand-in for the remote realtime database's value listener (see RemoteDatabase).
 */
public interface DataChangeListener {

	void onDataChanged(DataNode node);

	void onFailed(DataFailure failure);
}
