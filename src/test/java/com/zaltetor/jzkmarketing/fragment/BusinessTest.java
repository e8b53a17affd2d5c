/*
 * Robolectric tests of BusinessManageFgm, reached from home through HomeEntryTest, whose pager
 * holds two InviteListFgm pages: position 0 for shops and position 1 for consumers. open() waits
 * until both pages hold rows from the server. rows() reads a page's list through its
 * RecyclerBinder as the "name" of each item. pick() drives the platform DatePickerDialog the way a
 * user would. Results are checked in the fragments' own fields and in the server's tables through
 * the inherited server.rows.
 */
package com.zaltetor.jzkmarketing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.toast;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltetor.jzkmarketing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bind.binder.RecyclerBinder;
import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.HomeEntryTest;
import testsupport.Net;
import testsupport.Screens;
import testsupport.Session;

/** Business, from home: the shop and consumer invite lists, the date filter, the export, the phone and the remark. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest extends HomeEntryTest {
    private BusinessManageFgm open() throws Exception {
        BusinessManageFgm business = openFromHome(R.id.tv_home_business);
        // Each page loads over the network on its own, so both are awaited; a test reading page 1
        // too early would see no rows.
        Net.await(() -> rows(page(business, 0)).size() > 0 && rows(page(business, 1)).size() > 0);
        return business;
    }

    private static InviteListFgm page(BusinessManageFgm business, int position) {
        // The cast holds for positions 0 and 1, the only ones the tests use.
        return (InviteListFgm) business.adapter.getFragment(position);
    }

    private static RecyclerBinder<?> binder(InviteListFgm list) {
        return list.recyclerView.getRecyclerBinder();
    }

    private static List<String> rows(InviteListFgm list) {
        List<String> names = new ArrayList<>();
        RecyclerBinder<?> binder = binder(list);
        // The adapter is null until the first load, so rows() returns an empty list rather than
        // throwing, which lets Net.await keep polling.
        if (binder.getAdapter() != null) {
            for (int i = 0; i < binder.getAdapter().size(); i++) names.add(binder.getItem(i).optString("name"));
        }
        return names;
    }

    private static View row(InviteListFgm list, int position, int viewId) {
        return Screens.row(list.recyclerView, position).findViewById(viewId);
    }

    /** Taps a date view and picks the day in the picker it shows; returns the picker. */
    private static DatePickerDialog pick(TextView dateView, int year, int month, int day) {
        dateView.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // DatePickerDialog months are zero-based, so month - 1 is passed: pick(view, 2024, 4, 1)
        // sets April 1, which the view shows as "2024-04-01".
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's listener and whatever it posts, so the text and the reload have
        // begun when pick returns.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theTabsSwitchThePagesAndFollowASwipe() throws Exception {
        BusinessManageFgm business = open();
        // The shop tab is selected when the screen opens.
        assertTrue(business.mTvShop.isSelected());
        business.mTvConsumer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, business.mVp.getCurrentItem());
        assertTrue(business.mTvConsumer.isSelected());
        assertFalse(business.mTvShop.isSelected());

        // Dragging by a full width in the positive direction turns back to page 0, so this checks
        // that a swipe updates the tabs, not only a tap on one.
        business.mVp.beginFakeDrag();
        business.mVp.fakeDragBy(business.mVp.getWidth());
        business.mVp.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, business.mVp.getCurrentItem());
        assertTrue(business.mTvShop.isSelected());
        assertFalse(business.mTvConsumer.isSelected());
    }

    @Test
    public void anEmployeeSeesTheShopsAndConsumersTheyInvited() throws Exception {
        // Signed in with these values, the lists narrow to two shops and one consumer, while the
        // default session sees four shops.
        Session.signIn("2001", "1001", "2001", "13900000001", 100);
        BusinessManageFgm business = open();
        assertEquals(List.of("老陈粉面馆", "好又多便利店"), rows(page(business, 0)));
        assertEquals(List.of("刘一"), rows(page(business, 1)));
    }

    @Test
    public void theDatesFilterTheList() throws Exception {
        BusinessManageFgm business = open();
        InviteListFgm shops = page(business, 0);
        // Four shops unfiltered; a start of 2024-04-01 leaves three, and an end of 2024-05-31
        // leaves two.
        assertEquals(4, rows(shops).size());
        pick(shops.startTimeView, 2024, 4, 1);
        assertEquals("2024-04-01", shops.startTimeView.getText().toString());
        Net.await(() -> rows(shops).size() == 3);

        DatePickerDialog end = pick(shops.endTimeView, 2024, 5, 31);
        // Once April 1 is the start, the end picker's earliest date is the next day, April 2.
        assertEquals("2024-04-02", android.text.format.DateFormat.format("yyyy-MM-dd", end.getDatePicker().getMinDate()).toString());
        Net.await(() -> rows(shops).size() == 2);
        assertEquals(List.of("阳光水果店", "老陈粉面馆"), rows(shops));
    }

    @Test
    public void theCurrentPageIsExportedToExcel() throws Exception {
        // Storage is granted here, so the export writes a file instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BusinessManageFgm business = open();
        View export = business.getView().findViewById(R.id.btn_app_topbar_right_txt);
        business.mTvConsumer.performClick();
        // With no dates picked on the consumer page, the export stops at the str_app_30058 toast.
        export.performClick();
        assertEquals(business.getString(R.string.str_app_30058), toast());

        InviteListFgm consumers = page(business, 1);
        // March 1 to April 30 on the consumer page gives two rows, and the file name joins the
        // page kind with both dates: consumer_20240301_20240430.xls in the jzk folder of the app's
        // files dir.
        pick(consumers.startTimeView, 2024, 3, 1);
        pick(consumers.endTimeView, 2024, 4, 30);
        Net.await(() -> rows(consumers).size() == 2);
        export.performClick();
        assertEquals("导出到手机存储中文件夹jzk成功", toast());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jzk/consumer_20240301_20240430.xls");
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // Three sheet rows: a header, then one row for each listed consumer, with cells read back
        // through line().
        assertEquals(3, sheet.getRows());
        assertEquals("姓名", sheet.getCell(0, 0).getContents());
        assertEquals("推荐人", sheet.getCell(4, 0).getContents());
        assertEquals("钱二|13500000002|1288.80|想开通会员|王五", line(sheet, 1));
        assertEquals("刘一|13500000001|320.00||李四", line(sheet, 2));
    }

    private static String line(Sheet sheet, int row) {
        StringBuilder s = new StringBuilder();
        // Cells are joined with '|', so an empty cell shows as two bars side by side, as the
        // fourth column of row 2 does.
        for (int i = 0; i < sheet.getColumns(); i++) s.append(i == 0 ? "" : "|").append(sheet.getCell(i, row).getContents());
        return s.toString();
    }

    @Test
    public void aDeniedStorageShowsWhyNothingIsExported() throws Exception {
        BusinessManageFgm business = open();
        business.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
        // Without the permission, the export asks for both storage permissions; Robolectric
        // records that request as an activity started for result, and its intent carries the
        // permission names.
        String[] asked = shadowOf(business.getActivity()).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked));
        // The result is handed straight to the fragment; both denied ends in the
        // str_permission_text2 toast.
        business.onRequestPermissionsResult(0x7f, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(business.getString(R.string.str_permission_text2), toast());
    }

    @Test
    public void aRowsPhoneIsConfirmedAndCopied() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        InviteListFgm shops = page(open(), 0);
        // Tapping a row's phone opens a confirm dialog; confirming it puts the bare number on the
        // clipboard.
        row(shops, 0, R.id.tv_invite_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("复制手机号码 13700000004？", ((TextView) Screens.dialogButton(shops, R.id.tv_dialog_msg)).getText().toString());
        Screens.dialogButton(shops, R.id.btn_app_confirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13700000004", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private InviteDetailsFgm details(InviteListFgm list, int position) throws Exception {
        row(list, position, R.id.lyo_invite_detail).performClick();
        // Tapping the detail layout starts a new activity, whose fragment is the InviteDetailsFgm;
        // idling lets it fill its views.
        InviteDetailsFgm details = Screens.screen(Screens.next(list.getActivity()));
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static EditText remark(InviteDetailsFgm details) {
        return details.getView().findViewById(R.id.et_invite_remark);
    }

    @Test
    public void aRemarkIsAddedThenChanged() throws Exception {
        InviteListFgm shops = page(open(), 0);
        InviteDetailsFgm add = details(shops, 0);
        assertEquals("", remark(add).getText().toString());
        remark(add).setText("周末去拜访");
        add.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
        Net.await(() -> add.getActivity().isFinishing() && "周末去拜访".equals(binder(shops).getItem(0).optString("remark")));
        // Saving adds one remark row, at index 2 of the server's rows.
        assertEquals(3, server.rows("remark").size());

        InviteDetailsFgm change = details(shops, 0);
        assertEquals("周末去拜访", remark(change).getText().toString());
        // An update names the remark by its id, so it still finds the row once the row no longer names the shop.
        JSONObject added = server.rows("remark").get(2);
        added.put("shopid", "");
        remark(change).setText("已拜访");
        change.getView().findViewById(R.id.btn_app_topbar_right_txt).performClick();
        Net.await(() -> change.getActivity().isFinishing());
        // The count stays at 3 and the same row object now holds the new text, so the second save
        // updated that row in place instead of adding one.
        assertEquals(3, server.rows("remark").size());
        assertEquals("已拜访", added.optString("remark"));
    }
}
