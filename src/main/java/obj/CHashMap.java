package obj;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap that can be walked with a callback that gets each entry's position, key and value.
 */
public class CHashMap<K, V> extends HashMap<K, V> {
    public CHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public interface LoopCallback {
        void onEach(int index, Object key, Object value);
    }

    /**
     * The index follows HashMap iteration order, not insertion order. The callback must not add or
     * remove entries, or the iteration fails.
     */
    public synchronized void loop(LoopCallback callback) {
        int index = 0;
        for (Map.Entry<K, V> entry : entrySet()) {
            callback.onEach(index++, entry.getKey(), entry.getValue());
        }
    }
}
