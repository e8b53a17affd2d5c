/*
 * Checks that MapArrayList keeps one element per key. Adding an existing key replaces that element
 * in its position, and removing or overwriting by index drops the old key from the lookup.
 */
package com.belmero.java.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belmero.java.api.Keyed;

import org.junit.Test;

public class MapArrayListTest {
    static class Item implements Keyed {
        final String key;
        final String value;

        Item(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    @Test
    public void aKeyAddedAgainReplacesItsElementInPlace() {
        MapArrayList<Item> list = new MapArrayList<>();
        list.add(new Item("a", "1"));
        list.add(new Item("b", "2"));
        // Key "a" again: the size stays 2 and index 0 now holds value "3".
        list.add(new Item("a", "3"));

        assertEquals(2, list.size());
        assertEquals("3", list.get(0).value);
        // The cast to Object selects the key lookup instead of get(int).
        assertEquals("3", list.get((Object) "a").value);

        list.remove(0);
        assertFalse(list.containsKey("a"));
        assertEquals("b", list.get(0).key);

        // set swaps b for c at index 0, so "b" leaves the lookup and "c" enters it.
        list.set(0, new Item("c", "4"));
        assertFalse(list.containsKey("b"));
        assertEquals("4", list.get((Object) "c").value);
    }
}
