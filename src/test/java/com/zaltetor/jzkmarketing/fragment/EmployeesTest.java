package com.zaltetor.jzkmarketing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.IndexActivity;

import apiserver.ApiServer;
import bind.binder.RecyclerBinder;
import bind.callback.ComplexSubmitter;
import bind.maker.ExecuteMaker;
import view.CEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Net;
import testsupport.Screens;
import testsupport.Session;

@RunWith(RobolectricTestRunner.class)
public class EmployeesTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
        Session.signInAgent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EmployeeManageFgm openList() throws Exception {
        Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Screens.screen(home).getView().findViewById(R.id.tv_home_employee).performClick();
        EmployeeManageFgm list = Screens.screen(Screens.next(home));
        Net.await(() -> list.getListBinder() != null && list.getListBinder().getAdapter() != null);
        return list;
    }

    private static View row(EmployeeManageFgm list, int position, int viewId) {
        RecyclerView view = list.getView().findViewById(R.id.lv_app);
        view.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return view.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    @Test
    public void theListPagesFromTheServerAndARowOnPageTwoIsDeleted() throws Exception {
        ComplexSubmitter batch = new ComplexSubmitter();
        for (int i = 0; i < 9; i++) {
            batch.addMaker(new ExecuteMaker().setPostKey("agent_employee_add")
                    .putParam("agentid", "1001").putParam("name", "员工" + i).putParam("mobile", "1370000000" + i));
        }
        batch.execute();
        Net.await(() -> server.rows("employee").size() == 12);

        EmployeeManageFgm list = openList();
        RecyclerBinder<Object> binder = list.getListBinder();
        assertEquals(10, binder.getAdapter().size());
        binder.load(false);
        Net.await(() -> binder.getAdapter().size() == 12);

        row(list, 11, R.id.tv_employee_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.dialogButton(list, R.id.btn_app_confirm).performClick();
        Net.await(() -> binder.getAdapter().size() == 11);
        assertEquals(11, server.rows("employee").size());
    }

    @Test
    public void aRowIsFrozenAndUnfrozen() throws Exception {
        EmployeeManageFgm list = openList();
        View freeze = row(list, 0, R.id.tv_employ_freeze);
        String id = list.getListBinder().getItem(0).optString("employeeid");
        freeze.performClick();
        Net.await(() -> "90".equals(state(id)) && row(list, 0, R.id.tv_employ_freeze).isSelected());

        row(list, 0, R.id.tv_employ_unfreeze).performClick();
        Net.await(() -> "100".equals(state(id)) && row(list, 0, R.id.tv_employ_unfreeze).isSelected());
    }

    private String state(String employeeId) {
        for (JSONObject row : server.rows("employee")) {
            if (row.optString("employeeid").equals(employeeId)) return row.optString("state");
        }
        return null;
    }

    private static List<CEditText> inputs(View view, List<CEditText> found) {
        if (view instanceof CEditText) found.add((CEditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) inputs(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void anEmployeeIsAddedAndThenEdited() throws Exception {
        EmployeeManageFgm list = openList();
        list.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
        Activity addScreen = Screens.next(list.getActivity());
        EmployeeAddFgm add = Screens.screen(addScreen);
        List<CEditText> fields = inputs(add.getView(), new ArrayList<>());
        fields.get(0).setText("王五");
        fields.get(1).setText("13711112222");
        add.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
        Net.await(() -> addScreen.isFinishing() && list.getListBinder().getAdapter().size() == 4);

        int position = list.getListBinder().getAdapter().size() - 1;
        row(list, position, R.id.tv_employ_edit).performClick();
        EmployeeAddFgm edit = Screens.screen(Screens.next(list.getActivity()));
        shadowOf(Looper.getMainLooper()).idle();
        List<CEditText> editFields = inputs(edit.getView(), new ArrayList<>());
        assertEquals("王五", editFields.get(0).getText().toString());
        editFields.get(0).setText("王小五");
        edit.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
        Net.await(() -> edit.getActivity().isFinishing());
        assertTrue(server.rows("employee").stream().anyMatch(r -> r.optString("name").equals("王小五")));
    }
}
