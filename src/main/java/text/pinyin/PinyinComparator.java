package text.pinyin;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders contacts by the pinyin of their "name", ignoring case. Names that do not start with a
 * letter A-Z come first, so they form the "#" group at the head of the list.
 */
public class PinyinComparator implements Comparator<JSONObject> {

    @Override
    public int compare(JSONObject o1, JSONObject o2) {
        String p1 = PinyinHelper.getInstance().getPinyin(o1.optString("name")).toUpperCase();
        String p2 = PinyinHelper.getInstance().getPinyin(o2.optString("name")).toUpperCase();
        // A missing name gives "", which has no letter, so it also sorts into the head group.
        boolean letter1 = p1.matches("^[A-Z].*");
        boolean letter2 = p2.matches("^[A-Z].*");
        if (letter1 != letter2) {
            return letter1 ? 1 : -1;
        }
        // Case was folded above, so "li" and "Li" compare equal.
        return p1.compareTo(p2);
    }
}
