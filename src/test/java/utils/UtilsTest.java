/*
 * Checks the app's utility classes and a few custom views under Robolectric against exact expected
 * results: ID card checks, date parsing, bitmap cropping, design-size scaling, a header/footer
 * adapter's positions and notifications, validation messages, decimal conversion, a JSON round
 * trip, and a toast raised off the main thread. Each test uses a plain activity built fresh for
 * it. The adapter checks must run in their written order, because each call changes the positions
 * that the next assertion expects.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belmero.java.exception.ValueValidException;
import com.belmero.java.util.ValueConverter;
import com.zaltetor.jzkmarketing.R;

import annotations.ViewAnnotation.ValidAnnotation.Type;
import config.DimenConfig;
import data.ValidRule;
import obj.CustomAttrs;
import obj.HeaderFooterAdapter;
import obj.ViewHolderHelper;
import view.CEditText;
import view.CRecyclerView;
import view.CView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testsupport.Screens;

/**
 * NATIVE graphics runs the real bitmap code, so the crop checks read back actual pixel values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void utilitiesGiveTheirResults() {
        // an ID card number whose check character is X
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002X"));
        // The same digits with 1 in place of X must fail, so the check character really is
        // compared.
        assertFalse(IdCardUtils.isValidIdCard("110105194912310021"));

        // a yyyyMMdd date
        assertEquals("2024-01-05 00:00:00", DateUtil.formatDate(DateUtil.dateTimePattern, DateUtil.parseDate("20240105")));

        // a 4x2 bitmap whose columns are 0, 1, 2, 3 in red
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // Each pixel's red channel equals its column index, so the red value of a cropped pixel
        // tells which source column it came from.
        for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) source.setPixel(x, y, Color.rgb(x, 0, 0));
        // The square's side is the shorter edge, 2, and the offset is (4 - 2) / 2 = 1. The crop
        // therefore holds columns 1 and 2, and its diagonal reads red 1 and red 2.
        Bitmap centre = BitmapUtil.cropCenterSquare(source, 1f, Bitmap.Config.ARGB_8888);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(Color.red(centre.getPixel(0, 0)), Color.red(centre.getPixel(1, 1))));
        // Asking a 4x2 source for 3x5 gives 3x2: the width is cut to 3, but the height stays at
        // the source's 2.
        Bitmap cropped = BitmapUtil.cropToSize(source, 3, 5, Bitmap.Config.ARGB_8888);
        assertEquals("3x2", cropped.getWidth() + "x" + cropped.getHeight());

        // no solidColor attribute: the view keeps its own background; heights scale without a design height
        CView view = new CView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "#ff0000").build());
        CustomAttrs attrs = view.getCustomAttrs();
        attrs.applyAttrs();
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
        // A design height of half the design screen width should come out as about half of
        // widthScale in pixels, within one pixel of rounding.
        attrs.setFixedHeight(DimenConfig.defaultScreenWidth / 2);
        assertEquals(DimenConfig.widthScale / 2, attrs.getFixedHeightPx(), 1);

        // an adapter with a header, a footer and two of its three rows shown
        HeaderFooterAdapter<String> adapter = new HeaderFooterAdapter<String>(activity, R.layout.cell_employee) {
            @Override
            public void setData(int index, ViewHolderHelper helper) {
            }
        };
        // Each notification is recorded as its kind and its start position, so the adapter
        // positions can be compared directly.
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { events.add("+" + start); }
            public void onItemRangeRemoved(int start, int count) { events.add("-" + start); }
            public void onItemRangeChanged(int start, int count) { events.add("~" + start); }
        });
        adapter.addHeaderView(new View(activity));
        adapter.addFootView(new View(activity));
        adapter.add(Arrays.asList("a", "b", "c"));
        adapter.setMaxViewCount(2);
        // One header, the two rows allowed by the maximum and one footer make 4, so the footer
        // sits at position 3.
        assertEquals(4, adapter.getItemCount());
        assertTrue(adapter.isFooter(3));
        assertEquals(200000, adapter.getItemViewType(3));

        // rows named by list index, notified at their adapter positions
        adapter.add(0, "x");
        // The list is x, a, b, c here. Removing list index 1 drops "a" at adapter position 2,
        // because the header shifts every row by one. The insert before it was recorded at
        // position 1.
        adapter.remove(1);
        // "c" is now at list index 2, which is adapter position 3, so the change is recorded as
        // "~3".
        adapter.notifyItemChanged("c");
        assertEquals(Arrays.asList("x", "b", "c"), adapter.getList());
        assertEquals(Arrays.asList("+1", "-2", "~3"), events);

        // a list's own header, registered once however often the adapter is attached to it
        CRecyclerView list = new CRecyclerView(activity);
        list.headerViews.add(new View(activity));
        list.setAdapter(adapter);
        list.setAdapter(null);
        list.setAdapter(adapter);
        // The list's own header plus the adapter's header, two rows and footer make 5; attaching
        // the adapter a second time must not add the list's header again.
        assertEquals(5, adapter.getItemCount());

        // a rule with only a maximum length, then a negative maximum value
        CEditText input = new CEditText(activity);
        ValidRule rule = new ValidRule(input);
        rule.enable = true;
        rule.name = "数量";
        rule.maxLength = 3;
        input.setText("1234");
        // "1234" is four characters against a maximum length of 3, so the length message is raised
        // before any value check.
        assertEquals("数量的长度不能超过3位", failure(input, rule));

        rule.type = Type.Value;
        rule.max = "-1";
        input.setText("0");
        // Zero is greater than -1, so the Value rule fails on the maximum even though that maximum
        // is negative.
        assertEquals("数量不能大于-1", failure(input, rule));
    }

    /**
     * Holds one date, one list and one UUID, so the JSON round trip goes through three different
     * kinds of conversion.
     */
    public static class Entry {
        public Date created;
        public List<String> tags;
        public UUID id;
    }

    @Test
    public void valuesKeepTheirDigitsAndAnEntityReadsBackWhatItWrote() {
        // The value has more significant digits than a double can hold, so only an exact decimal
        // conversion gives back an equal BigDecimal.
        assertEquals(new BigDecimal("12345678901234567890.5"), ValueConverter.toBigDecimal("12345678901234567890.5"));

        // no id, so it goes out empty
        Entry entry = new Entry();
        entry.created = new Date(1704443415000L);
        entry.tags = Arrays.asList("a", "b");
        Entry back = JsonMapper.fromJson(JsonUtils.objectToJsonObject(entry, true), Entry.class);
        assertEquals(entry.created, back.created);
        assertEquals(entry.tags, back.tags);
    }

    @Test
    public void aToastFromAWorkerThreadShowsAndTheWorkerGoesOn() throws Exception {
        Thread worker = new Thread(() -> ToastUtils.showError("失败"));
        worker.setDaemon(true);
        worker.start();
        worker.join(5000);
        // The main looper is not idled until after this point. If showError had waited for the
        // main thread, the worker would still be alive here.
        assertFalse(worker.isAlive());
        // Idling runs the toast that the worker posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("失败", Screens.toast());
    }

    /**
     * Returns the message of the validation failure, or null when the rule passes.
     */
    private static String failure(CEditText view, ValidRule rule) {
        try {
            ValidRule.validate(view, rule);
            return null;
        } catch (ValueValidException e) {
            return e.getMessage();
        }
    }
}
