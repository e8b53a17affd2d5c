/*
 * Drives the money screens end to end under Robolectric against the server the base class starts.
 * Each test opens home, taps the money entry and waits until the wallet has loaded, then walks one
 * flow and checks both the views and the rows the server now holds. The helpers share one pattern:
 * click a view, take the activity that started with Screens.next, and poll with Net.await wherever
 * a reply arrives asynchronously. PIN entry presses the dialog's digit buttons in order, and
 * results are read from server.rows tables such as wallet, bank and withdraw.
 */
package com.zaltetor.jzkmarketing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.click;
import static testsupport.Screens.row;
import static testsupport.Screens.toast;
import static testsupport.Screens.type;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.activity.IndexActivity;
import com.zaltetor.jzkmarketing.entity.WalletEntity;

import bind.binder.RecyclerBinder;
import utils.Md5Util;
import view.CValuePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.HomeEntryTest;
import testsupport.Net;
import testsupport.Screens;
import testsupport.Session;

/** The money jobs from HomeFgm's money entry: wallet, bank cards, adding a card, pay password, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends HomeEntryTest {
    /**
     * Reads a TextView's current text as a String; throws ClassCastException if the id is not a
     * TextView and NullPointerException if the activity has no view with that id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types a PIN on the password dialog the screen shows. */
    private static void pin(Activity a, String digits) {
        // Index i of the array holds the button for digit i, so the character arithmetic below
        // maps each char straight to its key.
        int[] keys = {R.id.btn_pwd_0, R.id.btn_pwd_1, R.id.btn_pwd_2, R.id.btn_pwd_3, R.id.btn_pwd_4,
                R.id.btn_pwd_5, R.id.btn_pwd_6, R.id.btn_pwd_7, R.id.btn_pwd_8, R.id.btn_pwd_9};
        // c - '0' turns '7' into 7; a non-digit character gives an index outside 0..9 and throws
        // ArrayIndexOutOfBoundsException. A six-digit PIN is six separate presses, made in order.
        for (char c : digits.toCharArray()) click(a, keys[c - '0']);
    }

    /**
     * Depth-first search of the view tree for any TextView whose text equals the string exactly,
     * so it also finds text inside list rows that have no fixed id.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        // The instanceof test sits in the loop condition, so for a leaf view the loop runs zero
        // times and the method falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Builds the home activity fully, waits until its first load no longer blocks, taps the money
     * entry and returns the money activity only once its fragment is idle and the wallet has
     * arrived.
     */
    private Activity openMoney() throws Exception {
        Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Fragment homeFgm = Screens.screen(home);
        Net.await(() -> !((HomeFgm) homeFgm).isLoadBlocked());
        click(home, R.id.tv_home_money);
        Activity money = Screens.next(home);
        MoneyManageFgm fgm = Screens.screen(money);
        // The walletid check makes the wait last until the wallet reply is stored in the static
        // WalletEntity.wallet, which later assertions such as WalletEntity.hasPwd() read.
        Net.await(() -> !fgm.isLoadBlocked() && WalletEntity.wallet.has("walletid"));
        return money;
    }

    /**
     * Opens the bank card list from any screen's entry and waits until its adapter holds exactly
     * rows items; a wrong rows count makes Net.await wait on a condition that never holds.
     */
    private BankCardFgm openCards(Activity from, int entryId, int rows) throws Exception {
        click(from, entryId);
        BankCardFgm cards = Screens.screen(Screens.next(from));
        RecyclerBinder<?> binder = cards.getRecyclerView().getRecyclerBinder();
        // The null check guards the time before the binder has an adapter at all.
        Net.await(() -> binder.getAdapter() != null && binder.getAdapter().size() == rows);
        return cards;
    }

    /**
     * Finds the server's wallet row whose walletid equals id; Optional.get throws
     * NoSuchElementException when none matches, which fails the test.
     */
    private JSONObject wallet(String id) {
        return server.rows("wallet").stream().filter(w -> w.optString("walletid").equals(id)).findFirst().get();
    }

    @Test
    public void theWalletShowsItsBalanceAndPayPassword() throws Exception {
        Activity money = openMoney();
        // The balance is matched as exact text anywhere under lyo_app_bind, so another format such
        // as 1280.5 would fail.
        assertTrue(shows(money.findViewById(R.id.lyo_app_bind), "1280.50"));
        assertTrue(WalletEntity.hasPwd());
    }

    @Test
    public void aCardIsDeletedAfterConfirmation() throws Exception {
        BankCardFgm cards = openCards(openMoney(), R.id.lyo_money_bankcard, 2);
        row(cards.getRecyclerView(), 0).performLongClick();
        // Idling the main looper lets posted work run, so the confirmation dialog is showing
        // before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.dialogButton(cards, R.id.btn_app_confirm).performClick();
        // Both the list and the server's bank table must shrink from two to one, showing the
        // delete reached the server and the list reloaded.
        Net.await(() -> cards.getRecyclerView().getRecyclerBinder().getAdapter().size() == 1);
        assertEquals(1, server.rows("bank").size());
    }

    @Test
    public void aCardIsCheckedVerifiedAndAdded() throws Exception {
        BankCardFgm cards = openCards(openMoney(), R.id.lyo_money_bankcard, 2);
        click(cards.getActivity(), R.id.btn_app_topbar_right_txt);
        Activity form = Screens.next(cards.getActivity());
        type(form, R.id.et_bank_no, "6222021234567890127");
        type(form, R.id.et_bank_name, "李四");
        type(form, R.id.et_bank_mobile, "13800000001");
        click(form, R.id.lyo_bank_city);
        // Child 1 of lyo_dialog_pickers is the city picker; setValue(1) picks the entry the next
        // assertion expects.
        CValuePicker city = (CValuePicker) ((ViewGroup) form.findViewById(R.id.lyo_dialog_pickers)).getChildAt(1);
        city.setValue(1);
        click(form, R.id.btn_dialog_confirm);
        assertEquals("深圳市", text(form, R.id.tv_bank_city));
        click(form, R.id.lyo_bank_type_select);
        // Confirming the type dialog without touching it keeps its default choice.
        click(form, R.id.btn_dialog_confirm);
        assertEquals("借记卡", text(form, R.id.tv_bank_type));

        // Submitting before v_bank_a is clicked must show the str_app_20546 toast at once, so no
        // await is used; after the click the same number gets a toast that arrives asynchronously,
        // hence Net.await.
        click(form, R.id.tv_bottom);
        assertEquals(form.getString(R.string.str_app_20546), toast());
        click(form, R.id.v_bank_a);
        click(form, R.id.tv_bottom);
        Net.await(() -> form.getString(R.string.str_app_20549).equals(toast()));

        // Only the last digit changes, 127 to 128; with this number the form finishes and opens
        // the SMS verification screen.
        type(form, R.id.et_bank_no, "6222021234567890128");
        click(form, R.id.tv_bottom);
        Net.await(() -> form.isFinishing());
        Activity valid = Screens.next(form);
        click(valid, R.id.btn_app_code);
        // Waiting for the server to record the code for this mobile keeps the test from typing
        // null before the send request is handled.
        Net.await(() -> server.smsCode("13800000001") != null);
        type(valid, R.id.et_app_code, server.smsCode("13800000001"));
        click(valid, R.id.tv_bottom);
        // The add counts as done only when the verification screen closes and the list has
        // reloaded to three rows; the row at index 2 is then joined into one string so one
        // assertion covers bank, city, type and owner.
        Net.await(() -> valid.isFinishing() && cards.getRecyclerView().getRecyclerBinder().getAdapter().size() == 3);
        JSONObject added = server.rows("bank").get(2);
        assertEquals("中国工商银行 深圳市 debit 李四", added.optString("bank") + " " + added.optString("city") + " "
                + added.optString("card_type") + " " + added.optString("owner"));
    }

    @Test
    public void withoutAPayPasswordWithdrawLeadsToSettingOne() throws Exception {
        // Replaces the base class's sign-in with account 1002, whose flow this test follows from
        // withdraw to setting a pay password.
        Session.signIn("1002", "1002", "", "13800000002", 0);
        Activity money = openMoney();
        click(money, R.id.lyo_money_withdraw);
        // Withdraw shows a dialog on the money screen; confirming it opens an SMS verification
        // activity.
        Screens.dialogButton(Screens.screen(money), R.id.btn_app_confirm).performClick();
        Activity valid = Screens.next(money);
        click(valid, R.id.btn_app_code);
        Net.await(() -> server.smsCode("13800000002") != null);
        type(valid, R.id.et_app_code, server.smsCode("13800000002"));
        click(valid, R.id.tv_bottom);

        // After verification the first PIN screen opens; six digits move on to the confirm screen
        // with no submit tap.
        Activity first = Screens.next(valid);
        pin(first, "246810");
        Activity confirm = Screens.next(first);
        // A mismatching second entry shows the str_app_20551 toast and clears the box, and the
        // same screen then accepts a fresh try.
        pin(confirm, "246811");
        assertEquals(confirm.getString(R.string.str_app_20551), toast());
        assertEquals("", text(confirm, R.id.tv_app_password1));
        pin(confirm, "246810");
        Net.await(() -> confirm.isFinishing());
        assertTrue(WalletEntity.hasPwd());
        // The server row must hold the MD5 of the PIN rather than the digits, so the check
        // compares with Md5Util.md5 of the same digits.
        assertEquals(Md5Util.md5("246810"), wallet("3002").optString("pay_pwd"));
    }

    @Test
    public void aWithdrawalGoesToAPickedCard() throws Exception {
        Activity money = openMoney();
        click(money, R.id.lyo_money_withdraw);
        Activity screen = Screens.next(money);
        // Submitting with no card picked must not open the PIN pad, so no btn_pwd_1 may exist on
        // the screen.
        click(screen, R.id.tv_bottom);
        assertNull(screen.findViewById(R.id.btn_pwd_1));

        // The withdraw card field opens the same card list; clicking row 1 sends the pick back,
        // shown masked to its last four digits.
        BankCardFgm cards = openCards(screen, R.id.tv_money_withdraw, 2);
        row(cards.getRecyclerView(), 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("**** **** **** 6786", text(screen, R.id.tv_money_withdraw));
        // 5000 is more than the balance, so the field is cut to the available 1280.5, written
        // without the trailing zero.
        type(screen, R.id.et_withdraw_money, "5000");
        assertEquals("1280.5", text(screen, R.id.et_withdraw_money));
        type(screen, R.id.et_withdraw_money, "100");
        click(screen, R.id.tv_bottom);
        pin(screen, "135790");
        Net.await(() -> screen.isFinishing());
        // The newest withdraw row is the last in the list; its amount has two decimals and the
        // test expects bankid 4002 for the card in row 1 and state 1.
        JSONObject withdrawal = server.rows("withdraw").get(server.rows("withdraw").size() - 1);
        assertEquals("100.00 4002 1", withdrawal.optString("amount") + " " + withdrawal.optString("bankid") + " "
                + withdrawal.optString("state"));
        // The available balance drops by exactly the amount: 1280.50 - 100 = 1180.50.
        assertEquals("1180.50", wallet("3001").optString("available"));
    }
}
