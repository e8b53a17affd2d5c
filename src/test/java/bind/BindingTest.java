/*
 * Robolectric tests of the binding layer against the app's layouts. They cover filling an inflated
 * layout from JSON, collecting a form back into post parameters, and the request mode of a cached
 * container. They also cover removing delete-monitored children, a bind run off the main thread,
 * and validation rules declared in XML. Views are inflated into a set-up Activity or built from
 * Robolectric attribute sets, and the main looper is idled wherever work posted to it must run
 * before an assertion.
 */
package bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmero.java.exception.ValueValidException;
import com.zaltetor.jzkmarketing.R;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;
import data.ObjectCache;
import data.ValidRule;
import orm.AttrsHost;
import view.CEditText;
import view.CLinearLayout;
import view.CTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * JUnit creates one instance per test, so each test gets its own fully set-up Activity to
     * inflate into and build views with.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ViewGroup inflate(int layout) {
        // With a null parent the layout's root is returned detached and its own layout params are
        // not applied.
        return (ViewGroup) LayoutInflater.from(activity).inflate(layout, null);
    }

    @Test
    public void aLayoutIsFilledFromJsonAndItsFormIsCollected() throws Exception {
        ViewGroup row = inflate(R.layout.cell_employee);
        new LayoutBinder((AttrsHost.BindAttrsHolder) row).fill(new JSONObject()
                .put("name", "李四").put("mobile", "13900000001").put("state", "90"));
        // Runs any work queued on the main looper, so the selection and text checks see the result
        // of fill.
        shadowOf(Looper.getMainLooper()).idle();
        // A state of "90" is expected to select the freeze view and leave the unfreeze view
        // unselected.
        assertTrue(row.findViewById(R.id.tv_employ_freeze).isSelected());
        assertFalse(row.findViewById(R.id.tv_employ_unfreeze).isSelected());
        // text() searches the whole tree, so this shows only that some TextView holds the name,
        // not which one.
        assertEquals("李四", text(row, "李四"));

        ViewGroup login = inflate(R.layout.lyo_login_fgm);
        ((CEditText) login.findViewById(R.id.et_app_phone)).setText("13800000001");
        ((CEditText) login.findViewById(R.id.et_app_pass)).setText("secret");
        // The keys mobile and pwd come from the bind attributes of the login layout's fields, not
        // from this test.
        JSONObject form = ((AttrsHost.BindAttrsHolder) login.findViewById(R.id.lyo_app_bind)).getBindAttrs()
                .buildPostExtraJson();
        assertEquals("13800000001", form.getString("mobile"));
        assertEquals("secret", form.getString("pwd"));
    }

    private CTextView cell(ViewGroup box, int attr, String value, int attr2, String value2) {
        // Each cell gets exactly two attributes, so its other bind attributes keep their defaults.
        CTextView view = new CTextView(activity, Robolectric.buildAttributeSet().addAttribute(attr, value).addAttribute(attr2, value2).build());
        box.addView(view);
        return view;
    }

    @Test
    public void aContainersRequestsStayPostWhateverItsCache() {
        CLinearLayout box = new CLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.galrolor.clibrary.R.attr.bind_cacheMode, "1").addAttribute(com.galrolor.clibrary.R.attr.bind_cacheTag, "cards").build());
        // A cache mode of "1" plus a cache tag must still leave the container posting.
        assertEquals(BindAttrs.RequestMode.Post, box.getBindAttrs().requestMode);
    }

    @Test
    public void deleteMonitoredViewsLeaveOnceAndABindOffTheMainThreadChangesViewsOnIt() throws Exception {
        CLinearLayout box = new CLinearLayout(activity, Robolectric.buildAttributeSet().build());
        CTextView id = cell(box, com.galrolor.clibrary.R.attr.bind_isPrimary, "true", com.galrolor.clibrary.R.attr.bind_dataColumn, "orderid");
        CTextView card = cell(box, com.galrolor.clibrary.R.attr.bind_deleteMonitor, "cardid", com.galrolor.clibrary.R.attr.bind_deleteMode, "1");
        JSONObject owned = new JSONObject().put("pk", "cardid").put("cardid", "5501");
        // The card row goes through the shared ObjectCache before the bind, and that cache
        // outlives this test.
        ObjectCache.instance.getByPath(null, owned);
        box.getBindAttrs().bindData(new JSONObject().put("pk", "orderid").put("orderid", "8801").put("cardid", "5501"));
        box.getBindAttrs().updateDeleteState(owned);
        // A second call with the same row must not fail or add the card back, so its parent stays
        // null after both calls.
        box.getBindAttrs().updateDeleteState(owned);
        assertEquals(null, card.getParent());

        // The card is put back, and the box is attached to the window, so the next bind has the
        // card to remove again.
        box.addView(card);
        activity.setContentView(box);
        JSONObject order = new JSONObject().put("pk", "orderid").put("orderid", "8802").put("cardid", "5502");
        // bindData runs on a worker thread and join waits for it. Idling the main looper then runs
        // what it posted, after which the id text shows 8802 and the card is gone again.
        Thread binding = new Thread(() -> box.getBindAttrs().bindData(order));
        binding.start();
        binding.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8802", id.getText().toString());
        assertEquals(null, card.getParent());
    }

    private static String text(ViewGroup group, String expected) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The expected string is returned rather than the view, so a match deep in the subtree
            // reports the same result; null means no TextView shows it.
            if (child instanceof TextView && expected.equals(((TextView) child).getText().toString())) return expected;
            if (child instanceof ViewGroup && text((ViewGroup) child, expected) != null) return expected;
        }
        return null;
    }

    @Test
    public void validationRulesFromXmlGiveTheirMessages() {
        ViewGroup form = inflate(R.layout.lyo_regist_fgm);
        CEditText phone = form.findViewById(R.id.et_app_phone);
        CEditText pass = form.findViewById(R.id.et_app_pass);
        CEditText code = form.findViewById(R.id.et_app_code);
        // The messages are read straight from the rules the form's XML declares.
        assertEquals("手机号不能为空", failure(phone));
        phone.setText("12345");
        assertEquals("手机号的格式不正确", failure(phone));
        // The code fails with 5 characters and passes with 6 later on. The password fails with 21
        // characters.
        code.setText("12345");
        assertEquals("验证码的长度必须为6位", failure(code));
        pass.setText("123456789012345678901");
        assertEquals("密码的长度必须在6到20位之间", failure(pass));
        code.setText("123456");
        assertEquals(null, failure(code));
    }

    private static String failure(CEditText view) {
        try {
            // validate throws ValueValidException carrying the rule's message; failure turns that
            // into a string and a pass into null.
            ValidRule.validate(view, view.getValid());
            return null;
        } catch (ValueValidException e) {
            return e.getMessage();
        }
    }
}
