package app.dedup;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the remote realtime database (see README, "Stand-ins"). The whole database is a
 * JSON tree read from the local file named by the system property "remote.database.file"; a
 * reference is a path of child keys, and a listener gets the node at that path, or onFailed when
 * the file can't be read.
 */
public class RemoteDatabase {

	public static final String FILE_PROPERTY = "remote.database.file";

	private final List<String> path;

	private RemoteDatabase(List<String> path) {
		this.path = path;
	}

	public static RemoteDatabase getInstance() {
		return new RemoteDatabase(new ArrayList<String>());
	}

	public RemoteDatabase getRootReference() {
		return new RemoteDatabase(new ArrayList<String>());
	}

	public RemoteDatabase child(String key) {
		List<String> childPath = new ArrayList<String>(path);
		childPath.add(key);
		return new RemoteDatabase(childPath);
	}

	public void addListener(DataChangeListener listener) {
		String file = System.getProperty(FILE_PROPERTY);
		Object node;
		try {
			node = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
			for (String key : path) {
				node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
			}
		} catch (Exception e) {
			listener.onFailed(new DataFailure());
			return;
		}
		listener.onDataChanged(new DataNode(node));
	}
}
