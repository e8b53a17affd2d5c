/*
 * Drives OrderLogic through fragments opened from a LoginActivity against a local ApiServer. A
 * list fragment per order state loads its orders, and a detail fragment shows one order. Cancel
 * and finish are started by clicking a row or top-bar button and then a dialog button. The test
 * then polls the screens and reads the server's order rows for the new state. tearDown calls
 * OrderLogic.unbind for every State before stopping the server.
 */
package com.belmero.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.LoginActivity;
import com.zaltetor.jzkmarketing.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import obj.HeaderFooterAdapter;
import orm.AttrsHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Net;
import testsupport.Screens;
import view.CFragment;
import view.CRecyclerView;

/**
 * OrderLogic under the order screens of a caller. The app has none and no order layouts, so these
 * callers borrow the employee row (its delete and edit buttons stand for cancel and finish) and the
 * employee form (the top bar's right text and first icon stand for them).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLogicTest {
    private ApiServer server;
    private Activity from;

    public static class OrderListFgm extends BaseFragment {
        /**
         * It must be set before the fragment is opened, because initViews hands it to the builder.
         */
        OrderLogic.State state;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setContentLayout(R.layout.lyo_lv_base);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void initViews() throws JSONException {
            super.initViews();
            CRecyclerView list = (CRecyclerView) findView(R.id.lv_app);
            // Rows use the employee cell and the list posts complex_order_list, so the cancel and
            // finish ids given below exist inside each row.
            list.convertViewId = R.layout.cell_employee;
            list.getBindAttrs().postUnique = "complex_order_list";
            OrderLogic.createOrderListLogic(new OrderLogic.OrderLogicBuilder(this, R.id.lv_app, "1001", state)
                    .setCancelId(R.id.tv_employee_delete).setFinishId(R.id.tv_employ_edit));
            sendNotify("notify_delay_load", null, 0);
        }
    }

    public static class OrderDetailFgm extends BaseFragment {
        String orderid;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setContentLayout(R.layout.lyo_employee_edit);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void initViews() throws JSONException {
            super.initViews();
            ((AttrsHost.BindAttrsHolder) findView(R.id.lyo_app_bind)).getBindAttrs().postUnique = "complex_order_detail";
            OrderLogic.createOrderDetailLogic(new OrderLogic.OrderLogicBuilder(this, R.id.lyo_app_bind, "1001", OrderLogic.State.Detail)
                    .setOrderid(orderid).setCancelId(R.id.btn_app_topbar_right_txt).setFinishId(R.id.btn_app_topbar_right_ic1));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Net.start();
        from = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (OrderLogic.State state : OrderLogic.State.values()) OrderLogic.unbind(state);
        server.stop();
    }

    private Activity open(CFragment screen) throws Exception {
        ((CFragment) Screens.screen(from)).startFragment(screen);
        return Screens.next(from);
    }

    private OrderListFgm list(OrderLogic.State state, String... ids) throws Exception {
        OrderListFgm list = new OrderListFgm();
        list.state = state;
        open(list);
        // Waits until the adapter's order ids equal the given ids in the same order; an adapter
        // not yet set reads as empty.
        Net.await(() -> ids(list).equals(Arrays.asList(ids)));
        return list;
    }

    private static List<String> ids(OrderListFgm list) {
        List<String> ids = new ArrayList<>();
        RecyclerView view = list.getView().findViewById(R.id.lv_app);
        if (view.getAdapter() == null) return ids;
        for (JSONObject order : ((HeaderFooterAdapter<JSONObject>) view.getAdapter()).getList()) ids.add(order.optString("orderid"));
        return ids;
    }

    private static View rowButton(OrderListFgm list, int position, int viewId) {
        RecyclerView view = list.getView().findViewById(R.id.lv_app);
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so the rows are laid out, because findViewHolderForAdapterPosition gives
        // null for a row that is not laid out.
        return view.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static void answer(Activity screen, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles so the dialog is showing before its button is looked up.
        screen.findViewById(button).performClick();
    }

    private String state(String orderid) {
        // Reads the state from the server's own rows; null means no order has that id.
        for (JSONObject order : server.rows("order")) if (order.optString("orderid").equals(orderid)) return order.optString("state");
        return null;
    }

    @Test
    public void eachListLoadsItsStateAndARowIsCancelledOrFinishedAfterConfirmation() throws Exception {
        OrderListFgm toShip = list(OrderLogic.State.NonDeliver, "8001", "8002");
        OrderListFgm shipped = list(OrderLogic.State.NonFinish, "8003");
        OrderListFgm finished = list(OrderLogic.State.Finish, "8004");

        rowButton(toShip, 1, R.id.tv_employee_delete).performClick();
        // The first prompt is answered with cancel and must change nothing.
        answer(toShip.getActivity(), R.id.btn_dialog_cancel);
        rowButton(toShip, 1, R.id.tv_employee_delete).performClick();
        answer(toShip.getActivity(), R.id.btn_dialog_confirm);
        Net.await(() -> ids(toShip).equals(Arrays.asList("8001")));
        // After confirming, 8002 leaves the list and its state on the server becomes "15".
        assertEquals("15", state("8002"));

        rowButton(shipped, 0, R.id.tv_employ_edit).performClick();
        answer(shipped.getActivity(), R.id.btn_dialog_confirm);
        // Finishing 8003 must empty the shipped list and place 8003 ahead of 8004 in the finished
        // list.
        Net.await(() -> ids(shipped).isEmpty() && ids(finished).equals(Arrays.asList("8003", "8004")));
        assertEquals("100", state("8003"));
    }

    @Test
    public void theDetailLoadsItsOrderAndReloadsOnceFinished() throws Exception {
        OrderDetailFgm detail = new OrderDetailFgm();
        detail.orderid = "8003";
        Activity screen = open(detail);
        AttrsHost.BindAttrsHolder layout = (AttrsHost.BindAttrsHolder) screen.findViewById(R.id.lyo_app_bind);
        // Waits for the detail query to return order 8003 with state 50.
        Net.await(() -> layout.getBindAttrs().queryJson != null && layout.getBindAttrs().queryJson.optInt("state") == 50);
        assertEquals("收银插件", layout.getBindAttrs().queryJson.optString("name"));

        // In this layout the top bar's first icon is the finish button; after the confirmation the
        // detail reloads until its state reads 100.
        screen.findViewById(R.id.btn_app_topbar_right_ic1).performClick();
        answer(screen, R.id.btn_dialog_confirm);
        Net.await(() -> layout.getBindAttrs().queryJson.optInt("state") == 100);
    }
}
