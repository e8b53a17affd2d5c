/*
 * Keeps a normalized in-memory store of JSON objects keyed by id and notifies listeners when
 * entries change. store walks an object, caches every nested object that has an id, and replaces
 * each such child with an {"@@id": id} stub, so one id maps to a single shared JSONObject.
 * getByPath and getObjectById read through those stubs. Consumers are recorded as monitor keys on
 * entries, observers are grouped under the same keys, and update, removeById and insertAndNotify
 * dispatch to them. normalize rebuilds full nested objects for saveObject to persist through
 * Storage.
 */
package data;

import android.text.TextUtils;
import android.util.SparseArray;

import data.listener.BindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obj.CHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * 对象缓存
 * <p>
 * WARNING: 使用时操作属性前验一次 null 值，操作过程中尽量避免 throws Exception、以防返回至上层时成为null
 */

public class ObjectCache {
    
    public static ObjectCache instance = new ObjectCache();
    
    /**
     * Id to cached entry; every stub with that id resolves to this entry's single json instance.
     */
    public volatile CHashMap<String, CacheEntry> entries = new CHashMap<>(100);
    /**
     * When false, store, storeArray and cacheAndGetId leave their input unchanged and
     * removeMonitor does nothing.
     */
    public boolean enabled = true;
    /**
     * Monitor key, as built by keyOf, to that monitor's listeners, each keyed by the listener's
     * hashCode.
     */
    private volatile CHashMap<String, SparseArray<BindListener>> observers = new CHashMap<>(50);
    /**
     * Same layout, holding only listeners added with persistence; insertAndNotify calls every one
     * of them, whatever entries they monitor.
     */
    private volatile CHashMap<String, SparseArray<BindListener>> persistentObservers = new CHashMap<>(50);
    
    /**
     * Provide a unique key to any object for the Cache entry
     */
    public static String keyOf(Object object) {
        // Class name followed by the decimal hashCode: a.B with hash 42 gives "a.B42". Monitors
        // and observers share this key, so removeMonitor must be given keyOf of the same object.
        return object.getClass().getName() + object.hashCode();
    }
    
    public JSONObject getByPath(Object consumer, JSONObject obj, String... paths) {
        // A stub is looked up directly. Any other object is cached first, so the walk starts from
        // the shared cached copy, or from obj itself when it has no id.
        if (obj.has("@@id")) {
            obj = getObjectById(consumer, getObjectId(obj));
        } else {
            String id = cacheAndGetId(consumer, obj);
            if (id != null)
                obj = getObjectById(consumer, id);
        } 
        if (obj == null || paths == null || paths.length == 0)
            return obj;
        // Each step reads a field and resolves it: a string is taken as an id, an object is
        // resolved like the root, and anything else or a missing field ends the walk with null. An
        // empty path returns the object reached so far.
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                return obj;
            } 
            Object result = obj.opt(path);
            obj = resolveValue(consumer, result);
            if (obj == null)
                return obj;
        }
        return obj;
    }
    
    private String cacheAndGetId(Object consumer, JSONObject json) {
        if (!enabled) {
            return null;
        }
        String id = getObjectId(json);
        // A stub is never stored again; its id is returned only while its entry is cached.
        if (json.has("@@id"))
            return entries.containsKey(id) ? id : null;
        if (id == null) {
            return null;
        } 
        // JSONObject does not override equals, so this compares instances: store runs unless json
        // is the cached instance itself.
        if (!entries.containsKey(id) || !entries.get(id).json.equals(json)) {
            store(consumer, json); // update new fields
        }
        return id;
    }
    
    /**
     * Insert JSONObject into the cache and notify the persistent observers
     */
    public JSONObject insertAndNotify(final Object object, final String type, JSONObject obj) {
        String id = cacheAndGetId(object, obj);
        if (id == null) {
            return obj; // Invalid object insertion, return original object
        } 
        final CacheEntry entry = entries.get(id);
        final JSONObject result = getObjectById(object, id);
        persistentObservers.loop(new CHashMap.LoopCallback() {
            
            @Override
            public void onEach(int index, Object key, Object value) {
                // An exception skips the rest of this monitor's listeners, but the loop goes on to
                // the next monitor.
                try {
                    SparseArray<BindListener> listeners = (SparseArray<BindListener>) value;
                    final int size = listeners.size();
                    for (int j = 0; j < size; j++) {
                        BindListener bindListener = listeners.valueAt(j);
                        // prepare associated entry
                        entry.monitors.add(keyOf(bindListener.getMonitorObj()));
                        bindListener.onInsert(type, result);
                    }
                } catch (Exception ex) {
                    Logger.logException(ObjectCache.class, ex);
                }
            }
        });
        return result;
    }
    
    /**
     * Store and parse JSONObject into objects cache
     */
    public JSONObject store(Object consumer, JSONObject obj) {
        if (!enabled) {
            return obj;
        }
        try {
            JSONObject replacements = new JSONObject();
            // The first pass only reads obj and collects new values; obj is changed in the second
            // pass, so its keys are not modified while being iterated.
            for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object inner = obj.get(key);
                Object dest = null;
                JSONObject child = null;
                if (JSONObject.class.isAssignableFrom(inner.getClass())) {
                    store(consumer, child = (JSONObject) inner);
                    dest = inner;
                    // 如果child 为实体, 缩退减少内存
                    String id = getObjectId(child);
                    // A nested entity is cached on its own and left here as a stub:
                    // {"user":{"pk":"uid","uid":"7"}} becomes {"user":{"@@id":"7"}}. A nested
                    // object without an id stays inline, with its own entities already stubbed.
                    if (id != null) {
                        JSONObject container = new JSONObject();
                        container.put("@@id", id);
                        dest = container;
                    }
                } else if (JSONArray.class.isAssignableFrom(inner.getClass())) {
                    // storeArray rewrites the array in place, so the key keeps the same array
                    // instance and needs no replacement.
                    storeArray(consumer, (JSONArray) inner);
                    continue;
                } else {
                    dest = obj.get(key);
                }
                replacements.put(key, dest);
            }
            
            for (Iterator<String> it = replacements.keys(); it.hasNext(); ) {
                String key = it.next();
                obj.remove(key);
                obj.put(key, replacements.get(key));
            }
            
            final String id = getObjectId(obj);
            if (id != null) {
                JSONObject stub = new JSONObject();
                CacheEntry entry;
                if (entries.containsKey(id)) {
                    entry = entries.get(id);
                    JSONObject dest = entry.json;
                    // An existing entry is merged rather than replaced: fields of obj overwrite,
                    // and fields only in the cache stay. Cached {id:1,name:a,age:3} merged with
                    // {id:1,name:b} gives {id:1,name:b,age:3}, and every stub for id 1 now sees
                    // name b.
                    if (!dest.equals(obj)) { // copy entry if necessary
                        for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            if (obj.has(key)) {
                                dest.remove(key);
                                dest.put(key, obj.get(key));
                            }
                        }
                    }
                } else {
                    entry = new CacheEntry(obj);
                    // Only a new entry records the consumer here; on a merge, getObjectById adds
                    // the consumer on its next read.
                    if (consumer != null)
                        entry.monitors.add(keyOf(consumer));
                    entries.put(id, entry);
                }
                stub.put("@@id", id);
                // The caller gets a stub, not the stored object, which is how the recursion turns
                // children into references.
                return stub;
            } else {
                //INVALID object 不存入cache 不处理
                return obj;
            }
        } catch (Exception ex) {
            Logger.logException(ObjectCache.class, ex);
            return obj;
        }
    }
    
    public void storeArray(Object consumer, JSONArray array) {
        if (!enabled) {
            return;
        }
        try {
            // Results are collected first and written back afterwards, keeping each position but
            // replacing entity objects with their stubs; nested arrays are rewritten in place.
            Object[] result = new Object[array.length()];
            for (int i = 0, iSize = result.length; i < iSize; i++) {
                Object arrayObj = array.get(i);
                if (JSONObject.class.isAssignableFrom(arrayObj.getClass())) {
                    arrayObj = store(consumer, (JSONObject) arrayObj);
                } else if (JSONArray.class.isAssignableFrom(arrayObj.getClass())) {
                    storeArray(consumer, (JSONArray) arrayObj);
                }
                result[i] = arrayObj;
            }
            
            for (int i = 0, iSize = result.length; i < iSize; i++) {
                array.put(i, result[i]);
            }
        } catch (Exception ex) {
            Logger.logException(ObjectCache.class, ex);
        }
    }
    
    /**
     * 根据传进去的[Object]刷新缓存数据
     */
    public JSONObject update(Object object, JSONObject obj) {
        // Caching merges the new fields into the entry before monitors are told, so onUpdate
        // receives the merged object.
        String id = cacheAndGetId(object, obj);
        if (id == null) {
            return obj;
        }
        
        notifyMonitors(id, "update");
        return getObjectById(object, id);
    }
    
    /**
     * 从缓存中根据ID获取对象
     */
    public JSONObject getObjectById(Object consumer, String id) {
        // An id not in the cache is parsed as JSON text instead; a plain id such as "42" fails to
        // parse and gives null, which ends a getByPath walk.
        if (!entries.containsKey(id)) {
            try {
                return new JSONObject(id);
            } catch (Exception ex) { // 解析失败时返回null
                return null;
            }
        }
        CacheEntry entry = entries.get(id);
        // Reading registers the consumer as a monitor, which keeps the entry until removeMonitor
        // drops that consumer.
        if (consumer != null) {
            final String consumerKey = keyOf(consumer);
            if (!entry.monitors.contains(consumerKey))
                entry.monitors.add(consumerKey);
        }
        return entry.json;
    }
    
    /**
     * 根据ID删除缓存
     */
    public void removeById(String id) {
        if (!entries.containsKey(id)) {
            return;
        }
    
        // Monitors are notified while the entry still exists, because dispatch reads it from
        // entries.
        notifyMonitors(id, "delete");
        entries.remove(id);
    }
    
    public static String getPk(JSONObject json) {
        // The pk field names the field that holds the id; a missing or empty pk gives null.
        if (json != null && json.has("pk")) {
            String pk = json.optString("pk");
            return TextUtils.isEmpty(pk) ? null : pk;
        } 
        return null;
    }
    
    public static String getObjectId(JSONObject json) {
        if (json == null)
            return null;
        // A stub's id comes from @@id; otherwise it comes from the field named by pk, so
        // {"pk":"uid","uid":"42"} gives "42" and an empty value gives null.
        if (json.has("@@id")) {
            return json.optString("@@id");
        } else {
            String pk = getPk(json);
            String optId = json.optString(pk);
            return TextUtils.isEmpty(optId) ? null : optId;
        }
    }
    
    /**
     * Trigger the monitor to observe
     */
    public void notifyMonitors(String id, String type) {
        dispatch(id, type, false);
    }
    
    /**
     * 推送消息
     */
    public void dispatch(String id, String type, boolean persistence) {
        // Callers pass only cached ids; each monitor key on the entry selects that monitor's
        // listeners.
        CacheEntry entry = entries.get(id);
        Set<String> monitors = entry.monitors;
        for (String monitor : monitors) {
            try {
                if (!observers.containsKey(monitor))
                    continue;
                SparseArray<BindListener> listeners = observers.get(monitor);
                final int size = listeners.size();
                for (int j = 0; j < size; j++) {
                    BindListener bindListener = listeners.valueAt(j);
                    // persistence事件不检查doNotify
                    if (!persistence && !bindListener.doNotify(id))
                        continue;
                    // Only update and delete reach listeners; any other type is ignored.
                    switch (type) {
                        case "update":
                            bindListener.onUpdate(entry.json);
                            break;
                        case "delete":
                            bindListener.onDelete(entry.json);
                            break;
                    }
                }
            } catch (Exception ex) {
                //在发布通知时出现异常, 不影响下面队列的通知.
                Logger.logException(ObjectCache.class, ex);
            }
        }
    }
    
    /**
     * Registers under the monitor object's key; a listener whose hashCode is already present for
     * that key is not added again. Persistent listeners are also stored in persistentObservers,
     * which insertAndNotify walks.
     */
    public void addObserver(BindListener observer, boolean persistence) {
        String key = keyOf(observer.getMonitorObj());
        SparseArray<BindListener> listeners;
        synchronized (observers) {
            if (observers.containsKey(key))
                listeners = observers.get(key);
            else
                listeners = new SparseArray<>();
            int index = listeners.indexOfKey(observer.hashCode());
            if (index < 0)
                listeners.put(observer.hashCode(), observer);
            // Remove then put re-inserts the key the same way whether the array is new or
            // existing.
            observers.remove(key);
            observers.put(key, listeners);
        }
        if (persistence) {
            synchronized (persistentObservers) {
                if (persistentObservers.containsKey(key))
                    listeners = persistentObservers.get(key);
                else
                    listeners = new SparseArray<>();
                int index = listeners.indexOfKey(observer.hashCode());
                if (index < 0)
                    listeners.put(observer.hashCode(), observer);
                persistentObservers.remove(key);
                persistentObservers.put(key, listeners);
            }
        }
    }
    
    /**
     * Adds a monitor key without reading the entry; ids not in the cache are ignored.
     */
    public void addReference(Object consumer, String id) {
        if (!entries.containsKey(id))
            return;
        CacheEntry entry = entries.get(id);
        entry.monitors.add(keyOf(consumer));
    }

    /**
     * 在后台线程中移除该监听者的所有引用, 并清理不再被引用的缓存
     */
    public void removeMonitor(final String monitor) {
        // Cleanup runs on a new thread and this call returns at once, so entries may still be
        // present right after it.
        if (!enabled || TextUtils.isEmpty(monitor))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (entries) {
                    List<String> deleted = new ArrayList<>();
                    // Keys to delete are collected first and removed after the loop, so entries is
                    // not changed while its key set is iterated. Only entries that held this
                    // monitor and have none left are dropped.
                    for (String key : entries.keySet()) {
                        CacheEntry entry = entries.get(key);
                        if (entry.monitors.contains(monitor)) {
                            entry.monitors.remove(monitor);
                            if (entry.monitors.size() == 0)
                                deleted.add(key);
                        }
                    }
                    for (String key : deleted) {
                        entries.remove(key);
                    }
                }
                synchronized (observers) {
                    // 清除观察者
                    observers.remove(monitor);
                }
                synchronized (persistentObservers) {
                    persistentObservers.remove(monitor);
                }
            }
        }).start();
    }

    /**
     * Strings are ids, objects are resolved like getByPath's root, and other values such as
     * numbers or arrays give null.
     */
    private JSONObject resolveValue(Object consumer, Object v) {
        if (v == null) {
            return null;
        }

        Class cls = v.getClass();
        if (String.class.isAssignableFrom(cls)) {
            v = getObjectById(consumer, (String) v);
        } else if (JSONObject.class.isAssignableFrom(cls)) {
            v = getByPath(consumer, (JSONObject) v);
        } else {
            v = null;
        }
        return (JSONObject) v;
    }

    /**
     * Returns a shallow copy, so normalize never changes the cached object. A stub already
     * resolved in this pass returns that result, a cached stub gives a copy of its entry, an
     * uncached stub gives an empty object, and a non-stub gives a copy of itself.
     */
    private JSONObject expandReference(Map<String, JSONObject> resolvedById, JSONObject ref) {
        final String id = ref.optString("@@id");
        JSONObject ret = new JSONObject();
        if (!TextUtils.isEmpty(id)) {
            //首先从resolvedById里读,因为有可能已经插入了进去
            if (resolvedById.containsKey(id))
                return resolvedById.get(id);
            if (entries.containsKey(id)) {
                JSONObject exist = entries.get(id).json;
                for (Iterator<String> iter = exist.keys(); iter.hasNext(); ) {
                    try {
                        String key = iter.next();
                        ret.put(key, exist.opt(key));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            for (Iterator<String> iter = ref.keys(); iter.hasNext(); ) {
                try {
                    String key = iter.next();
                    ret.put(key, ref.opt(key));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return ret;
    }

    private JSONObject resolveObject(Map<String, JSONObject> resolvedById, JSONObject obj) {
        JSONObject expandObject = expandReference(resolvedById, obj);
        JSONObject resolvedObject = new JSONObject();
        Map<String, JSONObject> objChildren = new HashMap<>();
        Map<String, JSONArray> arrayChildren = new HashMap<>();
        for (Iterator<String> iter = expandObject.keys(); iter.hasNext(); ) {
            try {
                String key = iter.next();
                Object val = expandObject.opt(key);
                Class<? extends Object> cls = val.getClass();
                if (JSONObject.class.isAssignableFrom(cls)) {
                    objChildren.put(key, (JSONObject) val);
                } else if (JSONArray.class.isAssignableFrom(cls)) {
                    arrayChildren.put(key, (JSONArray) val);
                } else {
                    resolvedObject.put(key, val);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The object is registered under its id before its children are resolved, so a child stub
        // pointing back to this id returns it instead of recursing again.
        final String pk = resolvedObject.optString("pk");
        if (!TextUtils.isEmpty(resolvedObject.optString(pk))) {
            resolvedById.put(resolvedObject.optString(pk), resolvedObject);
        }
        for (Map.Entry<String, JSONObject> objEntries : objChildren.entrySet()) {
            try {
                resolvedObject.put(objEntries.getKey(), resolveObject(resolvedById, objEntries.getValue()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        for (Map.Entry<String, JSONArray> arrayEntries : arrayChildren.entrySet()) {
            try {
                resolvedObject.put(arrayEntries.getKey(), resolveArray(resolvedById, arrayEntries.getValue()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return resolvedObject;
    }

    /**
     * Elements keep their order; objects and arrays are rebuilt, and other values are copied as
     * they are.
     */
    private JSONArray resolveArray(Map<String, JSONObject> resolvedById, JSONArray array) {
        JSONArray ret = new JSONArray();
        for (int i = 0, size = array.length(); i < size; i++) {
            Object val = array.opt(i);
            Class<? extends Object> cls = val.getClass();
            if (JSONObject.class.isAssignableFrom(cls)) {
                val = resolveObject(resolvedById, (JSONObject) val);
            } else if (JSONArray.class.isAssignableFrom(cls)) {
                val = resolveArray(resolvedById, (JSONArray) val);
            }
            ret.put(val);
        }
        return ret;
    }

    /**
     * 转换JSONObject为可持久化的对象
     */
    public JSONObject normalize(JSONObject obj) {
        // A fresh map per call keeps the resolutions of one normalize apart from the next.
        return resolveObject(new Hashtable<String, JSONObject>(), obj);
    }

    public boolean saveObject(JSONObject obj) {
        JSONObject resolved = normalize(obj);
        // After normalize the object carries no @@id, so its id comes from its pk field; an object
        // without pk is not saved.
        if (!resolved.has("pk"))
            return false;
        String id = getObjectId(resolved);
        return Storage.saveStorage(id, resolved.toString());
    }

    public boolean restore(Object consumer, String id) {
        if (TextUtils.isEmpty(id))
            return false;
        Storage storage = Storage.loadStorage(id);
        if (storage != null) {
            try {
                JSONObject obj = new JSONObject(storage.data);
                // With no paths, getByPath just caches the object with consumer as a monitor; its
                // return value is not needed.
                getByPath(consumer, obj);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean saveById(String id) {
        if (!entries.containsKey(id))
            return false;
        // The cached entry may hold stubs; normalize expands them from the cache before saving.
        return saveObject(entries.get(id).json);
    }

    public boolean deleteFromStorage(String id) {
        return Storage.deleteStorage(id);
    }
}
