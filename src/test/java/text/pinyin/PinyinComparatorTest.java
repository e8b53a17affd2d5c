package text.pinyin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinComparatorTest {

    @Test
    public void namesSortByPinyinWithNonLettersFirst() throws Exception {
        List<JSONObject> contacts = new ArrayList<>();
        for (String name : new String[]{"张三", "李四", "bob", "王五", "9号", "安然", "刘备"}) {
            contacts.add(new JSONObject().put("name", name));
        }
        contacts.sort(new PinyinComparator());

        StringBuilder order = new StringBuilder();
        for (JSONObject contact : contacts) order.append(contact.getString("name")).append(' ');
        assertEquals("9号 安然 bob 李四 刘备 王五 张三 ", order.toString());
    }
}
