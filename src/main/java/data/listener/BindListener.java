package data.listener;

import org.json.JSONObject;

/**
 * An observer of ObjectCache: told when a cached object it shows is inserted, updated or deleted.
 */
public interface BindListener {
    /** The object whose key the cache entries record as their monitor. */
    Object getMonitorObj();

    void onInsert(String type, JSONObject json);

    /** Whether a change of the entry with this id concerns this listener. */
    boolean doNotify(String id);

    void onUpdate(JSONObject json);

    void onDelete(JSONObject json);
}
