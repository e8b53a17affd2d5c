/*
 * Lazily opens one private SharedPreferences file and caches it. The name is fixed at first use,
 * so prefixes added later have no effect; each prefix is prepended, so adding "a" then "b" gives
 * "ba_user_data".
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import obj.CApplication;

public class PreferenceUtils {

    private static String preferenceName = "_user_data";
    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = CApplication.instance.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void addPreferenceNamePrefix(String prefix) {
        preferenceName = prefix + preferenceName;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }
}
