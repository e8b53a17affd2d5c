/*
 * Robolectric tests of EmployeeManageFgm, opened from home through HomeEntryTest, covering paging,
 * delete, freeze and unfreeze, add and edit. openList() waits until the list's RecyclerBinder has
 * an adapter, since the first page arrives asynchronously. Each change is checked in two places:
 * in the binder's items and rows, and in the server's "employee" table. A row's views are found by
 * position in the list's RecyclerView through row().
 */
package com.zaltetor.jzkmarketing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.click;
import static testsupport.Screens.toast;
import static testsupport.Screens.type;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltetor.jzkmarketing.R;

import bind.binder.RecyclerBinder;
import bind.callback.ComplexSubmitter;
import bind.maker.ExecuteMaker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.HomeEntryTest;
import testsupport.Net;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class EmployeesTest extends HomeEntryTest {
    private EmployeeManageFgm openList() throws Exception {
        EmployeeManageFgm list = openFromHome(R.id.tv_home_employee);
        // getListBinder() can be null before the view is set up, so both it and its adapter are
        // checked.
        Net.await(() -> list.getListBinder() != null && list.getListBinder().getAdapter() != null);
        return list;
    }

    private static View row(EmployeeManageFgm list, int position, int viewId) {
        RecyclerView view = list.getView().findViewById(R.id.lv_app);
        return Screens.row(view, position).findViewById(viewId);
    }

    @Test
    public void theListPagesFromTheServerAndARowOnPageTwoIsDeleted() throws Exception {
        // Nine adds sent in one ComplexSubmitter batch raise the table to 12 rows, which means the
        // server starts with 3.
        ComplexSubmitter batch = new ComplexSubmitter();
        for (int i = 0; i < 9; i++) {
            batch.addMaker(new ExecuteMaker().setPostKey("agent_employee_add")
                    .putParam("agentid", "1001").putParam("name", "员工" + i).putParam("mobile", "1370000000" + i));
        }
        batch.execute();
        Net.await(() -> server.rows("employee").size() == 12);

        EmployeeManageFgm list = openList();
        RecyclerBinder<Object> binder = list.getListBinder();
        // The first load shows 10 of the 12. load(false) fetches the next page and brings the list
        // to 12, so row 11 sits on page two.
        assertEquals(10, binder.getAdapter().size());
        binder.load(false);
        Net.await(() -> binder.getAdapter().size() == 12);

        row(list, 11, R.id.tv_employee_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.dialogButton(list, R.id.btn_app_confirm).performClick();
        // Confirming the delete drops the row from both the list and the server: 12 becomes 11.
        Net.await(() -> binder.getAdapter().size() == 11);
        assertEquals(11, server.rows("employee").size());
    }

    @Test
    public void aRowIsFrozenAndUnfrozen() throws Exception {
        EmployeeManageFgm list = openList();
        View freeze = row(list, 0, R.id.tv_employ_freeze);
        // The id is read before clicking, so the server row is found by employeeid whatever the
        // list does after a reload.
        String id = list.getListBinder().getItem(0).optString("employeeid");
        freeze.performClick();
        // Freezing sets the server row's state to "90" and selects the freeze view; unfreezing
        // sets "100" and selects the unfreeze view.
        Net.await(() -> "90".equals(state(id)) && row(list, 0, R.id.tv_employ_freeze).isSelected());

        row(list, 0, R.id.tv_employ_unfreeze).performClick();
        Net.await(() -> "100".equals(state(id)) && row(list, 0, R.id.tv_employ_unfreeze).isSelected());
    }

    private String state(String employeeId) {
        for (JSONObject row : server.rows("employee")) {
            if (row.optString("employeeid").equals(employeeId)) return row.optString("state");
        }
        // Null when no row has this id, so the awaits comparing against it just keep polling.
        return null;
    }

    @Test
    public void anEmployeeIsAddedAndThenEdited() throws Exception {
        EmployeeManageFgm list = openList();
        list.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
        Activity addScreen = Screens.next(list.getActivity());
        type(addScreen, R.id.et_employee_name, "王五");
        type(addScreen, R.id.et_employee_mobile, "13900000001");
        click(addScreen, R.id.btn_app_topbar_right_txt);
        // This mobile already belongs to an employee: the server's reply shows as a toast and the
        // add screen stays open.
        Net.await(() -> "该手机号已是员工".equals(toast()));
        assertFalse(addScreen.isFinishing());
        type(addScreen, R.id.et_employee_mobile, "13711112222");
        click(addScreen, R.id.btn_app_topbar_right_txt);
        // The second mobile is accepted: the screen finishes and the list grows from the 3 seeded
        // rows to 4.
        Net.await(() -> addScreen.isFinishing() && list.getListBinder().getAdapter().size() == 4);

        // The new employee is listed last, so its row is at size - 1.
        int position = list.getListBinder().getAdapter().size() - 1;
        row(list, position, R.id.tv_employ_edit).performClick();
        Activity editScreen = Screens.next(list.getActivity());
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = editScreen.findViewById(R.id.et_employee_name);
        assertEquals("王五", name.getText().toString());
        name.setText("王小五");
        click(editScreen, R.id.btn_app_topbar_right_txt);
        Net.await(editScreen::isFinishing);
        assertTrue(server.rows("employee").stream().anyMatch(r -> r.optString("name").equals("王小五")));
    }
}
