package app.dedup;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the remote realtime database's snapshot (see RemoteDatabase): one node of the JSON
 * tree, its children in file order, and its value as an object whose public fields are filled
 * from the keys of the same name.
 */
public class DataNode {

	private final Object value;

	DataNode(Object value) {
		this.value = value;
	}

	public Iterable<DataNode> getChildren() {
		List<DataNode> children = new ArrayList<DataNode>();
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				children.add(new DataNode(object.opt(keys.next())));
			}
		}
		return children;
	}

	public <T> T getValue(Class<T> type) {
		JSONObject object = (JSONObject) value;
		try {
			T result = type.getConstructor().newInstance();
			for (Field field : type.getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && object.has(field.getName())) {
					// Field.set unwraps the JSON value for a primitive field.
					field.set(result, object.get(field.getName()));
				}
			}
			return result;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read " + type.getName() + " from " + value, e);
		}
	}
}
