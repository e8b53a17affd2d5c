/*
 * Holds one cached JSON object and the keys of the consumers monitoring it.
 */
package data;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class CacheEntry{
        public JSONObject json;
        Set<String> monitors = new HashSet<>(10);

        public CacheEntry(JSONObject json) {
            this.json = json;
        }
    }
