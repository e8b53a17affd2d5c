/*
 * Robolectric tests of the list binders against a local ApiServer started through Net. An
 * OptionView, an AutoSlideView and a paged XListView load rows from the server, and a
 * CRecyclerView is filled directly. Each then follows changes made through the shared ObjectCache
 * by update, removeById and insertAndNotify. The assertions read back adapter rows or the texts
 * the views show. Net.await polls until a condition holds, and the main looper is idled where
 * binders post to it.
 */
package bind.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolor.clibrary.R;

import apiserver.ApiServer;
import data.ObjectCache;
import obj.HeaderFooterAdapter;
import obj.TreeNode;
import uicontrols.AutoSlideView;
import uicontrols.OptionView;
import uicontrols.xlist.XListView;
import view.CImageView;
import view.CRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Net;

@RunWith(RobolectricTestRunner.class)
public class ListBindersTest {
    private static JSONObject row(String pk, String id, String col, String value) throws Exception {
        // For example, row("bank_code", "ICBC", "bank", "x") gives {pk: bank_code, bank_code:
        // ICBC, bank: x}, so each row names its own id column.
        return new JSONObject().put("pk", pk).put(pk, id).put(col, value);
    }

    /** The texts a view shows, each but the empty ones followed by a space. */
    private static String texts(View v) {
        // Empty texts add nothing, so blank fields leave no extra spaces; a view that is neither a
        // TextView nor a ViewGroup gives "".
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static String options(OptionView view) {
        StringBuilder sb = new StringBuilder();
        // Keys come from the adapter's list, so their order is the adapter's order, not the
        // on-screen layout.
        for (TreeNode node : ((HeaderFooterAdapter<TreeNode>) view.getAdapter()).getList()) sb.append(node.getKey()).append(' ');
        return sb.toString().trim();
    }

    /** The first text of each row of the list, as its adapter binds the row. */
    private static String shown(XListBinder list, XListView view) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time; idling then runs
            // any bind work it posted before the texts are read.
            View row = list.getAdapter().getView(i, null, view);
            shadowOf(Looper.getMainLooper()).idle();
            // Only the text before the first space is kept, so each row's first text must contain
            // no space to match the expected words.
            sb.append(texts(row).split(" ")[0]).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void optionsSlidesAndAPagedListLoadFromTheServerAndFollowTheCache() throws Exception {
        ApiServer server = Net.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);

        // options: the bank names, key bank_code, text bank, each cell a bank card's layout
        OptionView optionView = new OptionView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.bind_selectUnique, "bank_name_list")
                .addAttribute(R.attr.bind_keyColumn, "bank_code").addAttribute(R.attr.bind_dataColumn, "bank")
                .addAttribute(R.attr.bind_insertMonitor, "bank").build());
        // A width of -1 (MATCH_PARENT) and a height of 120 pixels give the option cells a size to
        // lay out in.
        screen.addView(optionView, new LinearLayout.LayoutParams(-1, 120));
        OptionBinder<Object> options = new OptionBinder<>(optionView, com.zaltetor.jzkmarketing.R.layout.cell_bankcard);
        options.monitor(optionView);
        options.load(null);
        // The load counts as done once keyMap holds the 8 keys the server returns.
        Net.await(() -> options.keyMap.size() == 8);
        assertTrue(texts(optionView).startsWith("中国工商银行 "));
        ObjectCache.instance.update(null, row("bank_code", "ICBC", "bank", "工商银行"));
        ObjectCache.instance.removeById("ABC");
        // ICBC is renamed, ABC is removed and SPDB is inserted under the bank monitor. The
        // expected order keeps ICBC in place and appends SPDB at the end.
        ObjectCache.instance.insertAndNotify(null, "bank", row("bank_code", "SPDB", "bank", "浦发银行"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ICBC BOC CCB COMM CMB PSBC CIB SPDB", options(optionView));
        assertTrue(texts(optionView).startsWith("工商银行 "));
        boolean[] reloaded = new boolean[1];
        // The callback fires once a bind finishes, so the flag marks the end of the reload. After
        // it the server's list wins again, with ABC back and SPDB gone.
        options.bindCallback = binder -> reloaded[0] = true;
        options.load(null);
        Net.await(() -> reloaded[0]);
        assertEquals("ICBC ABC BOC CCB COMM CMB PSBC CIB", options(optionView));

        // slides: the banners, each showing its image from the server, moving on every 3 seconds
        AutoSlideView slideView = new AutoSlideView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bind_selectUnique, "banner_list").addAttribute(R.attr.bind_insertMonitor, "banner").build());
        screen.addView(slideView, new LinearLayout.LayoutParams(-1, 40));
        AutoSlideBinder<Object> slides = new AutoSlideBinder<>(slideView);
        slides.monitor(slideView);
        slides.load();
        // This waits until the adapter exists, the first slide is laid out, and its image has
        // arrived from the server.
        Net.await(() -> slideView.getAdapter() != null && slideView.getChildCount() > 0
                && ((CImageView) slideView.getChildAt(0)).getDrawable() != null);
        assertEquals(2, slideView.getAdapter().getCount());
        // The first slide's image must have loaded with an intrinsic width of 16.
        assertEquals(16, ((CImageView) slideView.getChildAt(0)).getDrawable().getIntrinsicWidth());
        // Advancing the main looper's clock by 3 seconds must move the pager on to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, slideView.getCurrentItem());
        ObjectCache.instance.insertAndNotify(null, "banner", row("bannerid", "8103", "img", "https://storage.example/banner/8101.png"));
        // An insert under the banner monitor adds a third slide at once, with no idle needed.
        assertEquals(3, slideView.getAdapter().getCount());
        ObjectCache.instance.removeById("8101");
        ObjectCache.instance.update(null, row("bannerid", "8102", "img", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // Across the removal and the update with an empty img, the count must drop from 3 to 1.
        assertEquals(1, slideView.getAdapter().getCount());

        // a paged list: the notices two a page, the next page when the last row shows, refreshed by a pull down
        XListView listView = new XListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bind_selectUnique, "notice_list").addAttribute(R.attr.bind_insertMonitor, "notice").build());
        listView.pageSize = 2;
        screen.addView(listView, new LinearLayout.LayoutParams(-1, -1));
        XListBinder list = new XListBinder(listView, com.zaltetor.jzkmarketing.R.layout.cell_invite);
        list.monitor(listView);
        list.loadNew();
        Net.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(texts(listView).startsWith("五月结算已完成 2024-06-01 09:00:00 "));
        // A newer notice is added at the head of the server's rows, so only a reload can show it.
        server.rows("notice").add(0, new JSONObject().put("noticeid", "9004").put("name", "六月结算已完成").put("create_time", "2024-07-01 09:00:00"));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down at y 10 and an up at y 300, 100 ms later, is expected to count as a pull down and
        // reload the list, taking the count from 3 to 4.
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 300, 0));
        Net.await(() -> list.getAdapter().getCount() == 4);
        ObjectCache.instance.update(null, row("noticeid", "9002", "name", "提现当日到账"));
        ObjectCache.instance.removeById("9003");
        ObjectCache.instance.insertAndNotify(null, "notice", row("noticeid", "9005", "name", "七月活动预告"));
        // The expected order is 9005 (inserted) first, then 9004, the renamed 9002 and the
        // remaining row; 9003 is gone.
        assertEquals("七月活动预告 六月结算已完成 提现当日到账 欢迎使用代理商平台", shown(list, listView));
        server.stop();
    }

    @Test
    public void aRecyclerListRemovesAndInsertsTheRowsTheCacheNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CRecyclerView view = new CRecyclerView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.bind_insertMonitor, "card").build());
        RecyclerBinder<Object> list = new RecyclerBinder<>(view);
        list.monitor(view);
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= 4; i++) rows.put(row("cardno", "770" + i, "name", "卡" + i));
        // The four rows are stored in the cache under the view before fill, so the later removals
        // and the insert can reach the list.
        ObjectCache.instance.storeArray(view, rows);
        List<JSONObject> stubs = new ArrayList<>();
        for (int i = 0; i < 4; i++) stubs.add(rows.getJSONObject(i));
        list.fill(stubs);
        ObjectCache.instance.removeById("7702");
        ObjectCache.instance.removeById("7703");
        ObjectCache.instance.insertAndNotify(null, "card", row("cardno", "7705", "name", "卡5"));
        ObjectCache.instance.removeById("7704");
        StringBuilder ids = new StringBuilder();
        for (JSONObject row : list.getAdapter().getList()) ids.append(ObjectCache.getObjectId(row)).append(' ');
        // 7702, 7703 and 7704 are removed and 7705 is inserted. The insert lands first, ahead of
        // the one surviving row, 7701.
        assertEquals("7705 7701", ids.toString().trim());
    }
}
