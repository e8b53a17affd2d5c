/*
 * Checks ObjectCache.instance under Robolectric: an object keyed by its pk field survives a save,
 * a cleared in-memory map and a restore, and a stub carrying only an @@id with no cached entry
 * comes back as itself with no fields.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = obj.CApplication.class)
public class ObjectCacheTest {
    @Test
    public void aCachedObjectIsSavedToStorageAndRestored() throws Exception {
        ObjectCache cache = ObjectCache.instance;
        // pk names the field that holds the id, so this object is cached under 7.
        cache.getByPath(null, new JSONObject().put("pk", "userid").put("userid", "7").put("name", "张三"));
        assertTrue(cache.saveById("7"));

        // Clearing entries drops only memory, so the restore must read from storage.
        cache.entries.clear();
        assertTrue(cache.restore(null, "7"));
        assertEquals("张三", cache.getObjectById(null, "7").optString("name"));
    }

    @Test
    public void aStubWhoseEntryIsGoneGivesItselfOrNothing() throws Exception {
        JSONObject stub = new JSONObject().put("@@id", "8");
        assertEquals(stub, ObjectCache.instance.update(null, stub));
        assertNull(ObjectCache.instance.getByPath(null, stub, "name"));
    }
}
